/*
 * Passes each call unchanged to the injected TaskDao. The two list queries come back as Flows,
 * while the reminder list, insert, update and delete are suspend calls.
 */
package com.dralevia.homemaintenance.data

import kotlinx.coroutines.flow.Flow

/**
 * Single access point to the tasks, over the Room DAO.
 */
class TaskRepository(private val taskDao: TaskDao) {

    fun getAllTasks(): Flow<List<MaintenanceTask>> = taskDao.getAllTasks()

    fun getTasksByCategory(category: String): Flow<List<MaintenanceTask>> =
        taskDao.getTasksByCategory(category)

    suspend fun getTasksWithReminders(): List<MaintenanceTask> = taskDao.getTasksWithReminders()

    /**
     * Returns whatever Long the DAO's insert gives back.
     */
    suspend fun insert(task: MaintenanceTask): Long = taskDao.insert(task)

    suspend fun update(task: MaintenanceTask) = taskDao.update(task)

    suspend fun delete(task: MaintenanceTask) = taskDao.delete(task)
}
