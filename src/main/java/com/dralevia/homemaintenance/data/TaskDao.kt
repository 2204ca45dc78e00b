/*
 * Room generates the SQL for maintenance_tasks from these declarations. Flow-returning queries
 * emit again after each table change, while the suspend calls run once and return.
 */
package com.dralevia.homemaintenance.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for MaintenanceTask operations
 */
@Dao
interface TaskDao {

    /**
     * SQLite sorts NULL first in ascending order, so tasks without next_due_date, such as the
     * seeded ones, come before dated tasks.
     */
    @Query("SELECT * FROM maintenance_tasks ORDER BY next_due_date ASC")
    fun getAllTasks(): Flow<List<MaintenanceTask>>

    @Query("SELECT * FROM maintenance_tasks WHERE category = :category ORDER BY next_due_date ASC")
    fun getTasksByCategory(category: String): Flow<List<MaintenanceTask>>

    /**
     * The stored flag is compared with 1 because Room saves the Boolean as an integer.
     */
    @Query("SELECT * FROM maintenance_tasks WHERE reminder_enabled = 1")
    suspend fun getTasksWithReminders(): List<MaintenanceTask>

    @Query("SELECT * FROM maintenance_tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): MaintenanceTask?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(task: MaintenanceTask): Long

    /**
     * With id 0, rows get new ids; a nonzero existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tasks: List<MaintenanceTask>)

    @Update
    suspend fun update(task: MaintenanceTask)

    @Delete
    suspend fun delete(task: MaintenanceTask)

    @Query("DELETE FROM maintenance_tasks")
    suspend fun deleteAll()

    /**
     * Seeding calls this and skips inserting when the result is above zero.
     */
    @Query("SELECT COUNT(*) FROM maintenance_tasks")
    suspend fun getCount(): Int
}
