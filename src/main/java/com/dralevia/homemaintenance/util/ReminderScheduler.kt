/*
 * Turns a task's reminder settings into a single delayed WorkManager job per task.
 * scheduleReminder works out a delay from the task's next due date, or from its interval when no
 * date is known. It caps that delay at 90 days and enqueues a ReminderWorker under a unique name
 * built from the task id. cancelReminder cancels the job by that same name, and rescheduleAll runs
 * scheduleReminder for every enabled task.
 */
package com.dralevia.homemaintenance.util

import android.content.Context

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.dralevia.homemaintenance.data.MaintenanceTask

import java.util.concurrent.TimeUnit

/**
 * Schedules, cancels, and reschedules WorkManager work for maintenance reminders.
 */
object ReminderScheduler {

    fun scheduleReminder(context: Context, task: MaintenanceTask) {
        if (!task.reminderEnabled) {
            cancelReminder(context, task.id)
            return
        }

        val nextDue = task.getEffectiveNextDue()
        val delayMillis = if (nextDue != null) {
            // For example, a task that was due two hours ago gives a negative delta, which is
            // raised to 60000 ms. A task due in 200 days is later capped at 90 days.
            val delta = nextDue - System.currentTimeMillis()
            // Ensure at least 1 minute in the future
            delta.coerceAtLeast(60_000L)
        } else {
            // No due date known yet — default to one full interval from now
            TimeUnit.HOURS.toMillis(task.getIntervalDays() * 24L)
        }

        // Don't schedule more than 90 days out
        val maxDelay = TimeUnit.DAYS.toMillis(90)
        val safeDelay = delayMillis.coerceAtMost(maxDelay)

        val inputData = Data.Builder()
            .put("task_id", task.id)
            .put("task_name", task.name)
            .build()

        val request = OneTimeWorkRequestBuilder<ReminderWorker>()
            .setInputData(inputData)
            .setInitialDelay(safeDelay, TimeUnit.MILLISECONDS)
            .addTag("reminder_task_${task.id}")
            .build()

        // REPLACE means that calling this again for the same task id swaps out the pending job
        // instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "reminder_task_${task.id}",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    fun cancelReminder(context: Context, taskId: Long) {
        WorkManager.getInstance(context)
            .cancelUniqueWork("reminder_task_$taskId")
    }

    fun rescheduleAll(context: Context, tasks: List<MaintenanceTask>) {
        tasks.filter { it.reminderEnabled }.forEach { scheduleReminder(context, it) }
    }
}
