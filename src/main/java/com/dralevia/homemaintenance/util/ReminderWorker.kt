/*
 * Reads a task id and name from the work's input and posts an auto-cancelling notification on the
 * app's channel. The id, cut to an Int, serves both as the PendingIntent request code and as the
 * notification id, so each task keeps its own notification and tap intent.
 */
package com.dralevia.homemaintenance.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.dralevia.homemaintenance.HomeMaintenanceApp
import com.dralevia.homemaintenance.R
import com.dralevia.homemaintenance.ui.MainActivity

/**
 * Runs the work that ReminderScheduler enqueues: posts one notification per task id, naming the
 * task, whose tap opens the app.
 */
class ReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A missing id falls back to -1, which then serves as both request code and notification
        // id.
        val taskId = inputData.getLong("task_id", -1L)
        // Without a name the work fails and nothing is posted.
        val taskName = inputData.getString("task_name") ?: return Result.failure()

        val openApp = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_UPDATE_CURRENT refreshes an existing intent with the same request code.
        val contentIntent = PendingIntent.getActivity(
            applicationContext,
            taskId.toInt(),
            openApp,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(applicationContext, HomeMaintenanceApp.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_house_broom)
            .setContentTitle("Maintenance reminder")
            .setContentText(taskName)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        // A later reminder for the same task replaces its earlier notification.
        NotificationManagerCompat.from(applicationContext).notify(taskId.toInt(), notification)
        return Result.success()
    }
}
