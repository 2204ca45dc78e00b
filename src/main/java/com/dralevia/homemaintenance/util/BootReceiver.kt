package com.dralevia.homemaintenance.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dralevia.homemaintenance.HomeMaintenanceApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Re-schedules all enabled reminders after device reboot. */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Ignores any other action, including a null intent.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return

        // Returns without rescheduling if the application object is not HomeMaintenanceApp.
        val app = context.applicationContext as? HomeMaintenanceApp ?: return
        // The repository read runs on the IO dispatcher, off the main thread; goAsync keeps the
        // broadcast, and so the process, alive until the reminders are rescheduled.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val tasks = app.repository.getTasksWithReminders()
                ReminderScheduler.rescheduleAll(context, tasks)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
