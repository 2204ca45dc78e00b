package com.dralevia.homemaintenance.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity representing a maintenance task
 */
@Entity(tableName = "maintenance_tasks")
data class MaintenanceTask(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "name")
    val name: String,

    @ColumnInfo(name = "category")
    val category: String, // Stored as string of Category enum

    @ColumnInfo(name = "last_completed")
    val lastCompleted: Long? = null, // Timestamp in milliseconds

    @ColumnInfo(name = "next_due_date")
    val nextDueDate: Long? = null, // Timestamp in milliseconds

    @ColumnInfo(name = "reminder_enabled")
    val reminderEnabled: Boolean = false,

    @ColumnInfo(name = "custom_interval_days")
    val customIntervalDays: Int? = null, // User-customized interval, null = use category default

    @ColumnInfo(name = "notes")
    val notes: String = ""
) {
    /**
     * Returns the effective interval days for this task.
     * If custom interval is set, use it; otherwise use the category's default.
     */
    fun getIntervalDays(): Int {
        // A custom interval wins over the category. For example, QUARTERLY with 90 gives 90, not
        // 120.
        return customIntervalDays ?: Category.fromString(category).intervalDays
    }

    /**
     * Returns the effective next due date.
     * If nextDueDate is set, use it; otherwise calculate from lastCompleted + interval.
     */
    fun getEffectiveNextDue(): Long? {
        // A stored nextDueDate takes precedence over lastCompleted. If both are null, the result
        // is null.
        return nextDueDate ?: lastCompleted?.let {
            // 24L makes the product Long. 30 days is 2,592,000,000 ms, which already exceeds
            // Int.MAX_VALUE.
            it + (getIntervalDays() * 24L * 60 * 60 * 1000)
        }
    }

    /**
     * Returns true if this task is overdue
     */
    fun isOverdue(): Boolean {
        // A task with no due date is never overdue.
        val dueDate = getEffectiveNextDue() ?: return false
        return System.currentTimeMillis() > dueDate
    }

    /**
     * Returns the next due date after completing this task
     */
    fun advanceNextDue(fromMillis: Long = System.currentTimeMillis()): Long {
        // Counts from the completion time, not the old due date, so a late completion shifts all
        // later dates.
        return fromMillis + (getIntervalDays() * 24L * 60 * 60 * 1000)
    }
}
