/*
 * Checks reminder scheduling end to end under Robolectric with WorkManager. Ticking a row's
 * reminder box stores the flag, sets a due date and enqueues work. Marking the task done enqueues
 * new work, and unticking the box cancels all of it. Running the work posts a notification that
 * opens MainActivity. A boot broadcast enqueues work only for tasks with reminders on. The initial
 * delays that ReminderScheduler picks are read back from WorkManager's own database.
 */
package com.dralevia.homemaintenance

import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.ui.MainActivity
import com.dralevia.homemaintenance.util.BootReceiver
import com.dralevia.homemaintenance.util.ReminderScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86_400_000.
     */
    private val day = 24L * 60 * 60 * 1000
    private val firstMonthly = "Clean extractor fans (kitchen and bathrooms)"

    @After fun tearDown() = AppHost.reset()

    /**
     * single throws unless exactly one stored task has this name.
     */
    private fun task(activity: MainActivity) = AppHost.tasks(activity).single { it.name == firstMonthly }

    /**
     * Ticks the reminder box, then waits for the work and for the row to show a due date before
     * returning the stored task.
     */
    private fun reminderOn(activity: MainActivity): MaintenanceTask {
        AppHost.waitUntil { AppHost.tasks(activity).size == 24 }
        AppHost.row(activity, firstMonthly).cbReminder.performClick()
        AppHost.waitUntil { AppHost.work(activity, task(activity).id).isNotEmpty() }
        // The row is bound again with the stored task once its due date shows.
        AppHost.waitUntil { AppHost.row(activity, firstMonthly).tvNextDue.text != "Next: Not set" }
        return task(activity)
    }

    @Test fun reminderBoxStoresAndEnqueuesItsWorkMarkDoneReschedulesAndOffCancels() {
        val activity = AppHost.launch().get()
        val before = System.currentTimeMillis()
        val task = reminderOn(activity)
        assertTrue(task.reminderEnabled)
        // A monthly task with no date gets a due date at least 30 days after the test started.
        assertTrue(task.nextDueDate!! >= before + 30 * day)
        val first = AppHost.work(activity, task.id).single()
        assertEquals(WorkInfo.State.ENQUEUED, first.state)

        AppHost.row(activity, firstMonthly).btnMarkDone.performClick()
        // Marking the task done must enqueue a second request with a new id, not reuse the first
        // one.
        AppHost.waitUntil { AppHost.work(activity, task.id).any { it.id != first.id && it.state == WorkInfo.State.ENQUEUED } }

        AppHost.row(activity, firstMonthly).cbReminder.performClick()
        // Unticking must cancel every request for the task, including the one made by mark done.
        AppHost.waitUntil { AppHost.work(activity, task.id).all { it.state == WorkInfo.State.CANCELLED } }
        assertTrue(!task(activity).reminderEnabled)
    }

    @Test fun dueWorkPostsANotificationNamingTheTaskThatOpensTheApp() {
        val activity = AppHost.launch().get()
        val task = reminderOn(activity)
        // The host's part: the job's time has come, so JobScheduler has WorkManager start it.
        val workId = AppHost.work(activity, task.id).single().id.toString()
        // Generation 0 names the first generation of the work spec; startWork runs it at once
        // instead of waiting out its delay.
        WorkManagerImpl.getInstance(activity).startWork(StartStopToken(WorkGenerationalId(workId, 0)))
        AppHost.waitUntil { AppHost.work(activity, task.id).single().state == WorkInfo.State.SUCCEEDED }

        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(HomeMaintenanceApp.CHANNEL_ID, notification.channelId)
        assertEquals(firstMonthly, notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT))
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }

    @Test fun bootCompletedEnqueuesTheWorkOfEveryTaskWithItsReminderOnAndNothingElse() {
        val app = RuntimeEnvironment.getApplication() as HomeMaintenanceApp
        // No activity is launched here, so the providers are started before the repository and
        // WorkManager are used.
        AppHost.startProviders()
        val ids = runBlocking {
            // Three tasks are inserted with reminders on, on and off, and the ids returned by
            // insert are kept.
            listOf(true, true, false).map {
                app.repository.insert(MaintenanceTask(name = "Task $it", category = "YEARLY", reminderEnabled = it))
            }
        }
        BootReceiver().onReceive(app, Intent(Intent.ACTION_TIME_CHANGED))
        // A missing work request cannot be waited for, so a fixed pause gives any stray enqueue
        // time to show before asserting there is none.
        Thread.sleep(300)
        assertTrue(ids.all { AppHost.work(app, it).isEmpty() })

        // Sent as a real broadcast rather than by calling onReceive, so the receiver is reached
        // through its registration.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        AppHost.waitUntil { AppHost.work(app, ids[0]).isNotEmpty() && AppHost.work(app, ids[1]).isNotEmpty() }
        assertTrue(AppHost.work(app, ids[2]).isEmpty())
    }

    @Test fun delayRulesOverdueAfterAMinuteNoDateOneIntervalAtMostNinetyDaysDisabledCancels() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.startProviders()
        fun delay(task: MaintenanceTask): Long {
            ReminderScheduler.scheduleReminder(app, task)
            val workId = AppHost.work(app, task.id).last().id.toString()
            // The work spec query runs on Dispatchers.IO, off the test thread.
            return runBlocking(Dispatchers.IO) {
                WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(workId)!!.initialDelay
            }
        }
        val now = System.currentTimeMillis()
        val monthly = MaintenanceTask(id = 1, name = "M", category = "MONTHLY", reminderEnabled = true)
        // A due date five minutes past still waits one minute (60_000 ms), not zero.
        assertEquals(60_000L, delay(monthly.copy(nextDueDate = now - 5 * 60_000)))
        // With no due date, a monthly task waits one interval of 30 days.
        assertEquals(30 * day, delay(monthly))
        // A yearly task is capped at 90 days; it gets a new id so its work stays apart from task
        // 1.
        assertEquals(90 * day, delay(monthly.copy(id = 2, category = "YEARLY")))

        ReminderScheduler.scheduleReminder(app, monthly.copy(reminderEnabled = false))
        assertEquals(WorkInfo.State.CANCELLED, AppHost.work(app, 1).single().state)
        // Cancelling task 1 leaves the work of task 2 in place, so cancellation is keyed by task
        // id.
        assertNotEquals(0, AppHost.work(app, 2).size)
    }
}
