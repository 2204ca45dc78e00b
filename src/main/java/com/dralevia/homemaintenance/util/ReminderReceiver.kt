package com.dralevia.homemaintenance.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver that currently ignores the broadcasts it gets.
 */
class ReminderReceiver : BroadcastReceiver() {
    /**
     * Does nothing for any intent, including a null one.
     */
    override fun onReceive(context: Context, intent: Intent?) {
    }
}
