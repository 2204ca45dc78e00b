package com.dralevia.homemaintenance

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.dralevia.homemaintenance.data.AppDatabase
import com.dralevia.homemaintenance.data.TaskRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class HomeMaintenanceApp : Application() {

    /**
     * SupervisorJob keeps one failed child, such as the seed insert, from cancelling the scope.
     * With no dispatcher given, launch runs on Dispatchers.Default.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())

    // Read on each use, so the instance opened after a restore's closeAndClear() is the one used
    val database: AppDatabase get() = AppDatabase.getDatabase(this, applicationScope)

    // Built on each use over the current database
    val repository: TaskRepository get() = TaskRepository(database.taskDao())

    override fun onCreate() {
        super.onCreate()

        // Create notification channel for reminders
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Maintenance Reminders",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Recurring reminders for home maintenance tasks you should not skip"
        }

        // Creating a channel whose ID already exists does not duplicate it, so calling this on
        // every start is harmless.
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Keep this ID stable. A new ID makes a separate channel, and the user's settings on the
         * old one no longer apply.
         */
        const val CHANNEL_ID = "home_maintenance_reminders"
    }
}
