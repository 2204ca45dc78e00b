/*
 * Exercises CategoryFragment end to end through a launched MainActivity. It covers seeding of the
 * defaults, row text and colours, the add and edit dialogs with trimming and blank input, and
 * mark-done intervals. It also covers the date picker and delete with its reminder cancellation.
 * Each test starts from a fresh database holding the 24 seeded tasks. Most checks poll with
 * AppHost.waitUntil because writes reach the rows through a flow; where nothing should change, a
 * short sleep gives a wrong write time to land.
 */
package com.dralevia.homemaintenance

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import com.dralevia.homemaintenance.data.AppDatabase
import com.dralevia.homemaintenance.data.Category
import com.dralevia.homemaintenance.data.MaintenanceTask
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * A very tall screen lets the RecyclerView lay out every row of a tab, so childCount equals the
 * number of tasks shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CategoryFragmentTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    @After fun tearDown() = AppHost.reset()

    /**
     * Returns only after the 24 default tasks are in the database.
     */
    private fun started() = AppHost.launch().get().also { activity ->
        AppHost.waitUntil { AppHost.tasks(activity).size == 24 }
    }

    private fun repository(activity: android.app.Activity) = (activity.application as HomeMaintenanceApp).repository

    @Test fun defaultTasksAreSeededOnceUnderTheirTabs() {
        val activity = started()
        val counts = AppHost.tasks(activity).groupingBy { it.category }.eachCount()
        // 6 + 8 + 5 + 5 = 24, one group per tab.
        assertEquals(mapOf("MONTHLY" to 6, "QUARTERLY" to 8, "YEARLY" to 5, "SEASONAL" to 5), counts)
        AppHost.openTab(activity, 2)
        // Tab index 2 holds the five YEARLY tasks.
        assertEquals(5, AppHost.rows(activity)!!.childCount)
        AppHost.row(activity, "Bleed radiators")

        // Opened again, as at the next start: the defaults are not added a second time.
        AppDatabase.closeAndClear()
        // Gives the reopened database time to run any seeding. A count still at 24 means the
        // defaults were not added again.
        Thread.sleep(300)
        assertEquals(24, AppHost.tasks(activity).size)
    }

    @Test fun rowsShowDatesAndStatusAndAnEmptyCategoryShowsItsText() {
        val activity = started()
        val now = System.currentTimeMillis()
        val monthly = AppHost.tasks(activity).filter { it.category == "MONTHLY" }
        runBlocking {
            // Done 40 days ago with no due date set: due 10 days ago from the 30-day interval.
            repository(activity).update(monthly[0].copy(lastCompleted = now - 40 * day))
            // Done now with a due date five days ahead, so the task is Up to date.
            repository(activity).update(monthly[1].copy(lastCompleted = now, nextDueDate = now + 5 * day))
            // Empties the YEARLY tab for the empty-text check at the end.
            AppHost.tasks(activity).filter { it.category == "YEARLY" }.forEach { repository(activity).delete(it) }
        }
        AppHost.openTab(activity, 0)
        fun colour(id: Int) = ContextCompat.getColor(activity, id)
        // Waits because the updates reach the row only when the flow emits again.
        AppHost.waitUntil { AppHost.row(activity, monthly[0].name).tvStatus.text == "OVERDUE" }
        AppHost.row(activity, monthly[0].name).let {
            assertTrue(it.tvLastDone.text.startsWith("Last: ") && it.tvLastDone.text != "Last: Never")
            assertTrue(it.tvNextDue.text != "Next: Not set")
            assertEquals(colour(R.color.status_overdue), it.tvStatus.currentTextColor)
        }
        AppHost.waitUntil { AppHost.row(activity, monthly[1].name).tvStatus.text == "Up to date" }
        assertEquals(colour(R.color.status_ok), AppHost.row(activity, monthly[1].name).tvStatus.currentTextColor)
        // The third monthly task is untouched: with no dates it is Pending.
        AppHost.row(activity, monthly[2].name).let {
            assertEquals("Last: Never", it.tvLastDone.text)
            assertEquals("Next: Not set", it.tvNextDue.text)
            assertEquals("Pending", it.tvStatus.text)
            assertEquals(colour(R.color.status_pending), it.tvStatus.currentTextColor)
        }

        AppHost.openTab(activity, 2)
        val page = AppHost.page(activity)
        // isShown also requires every parent to be visible, so this checks what the user actually
        // sees.
        assertTrue(page.findViewById<View>(R.id.tvEmpty)!!.isShown)
        assertFalse(page.findViewById<View>(R.id.recyclerView)!!.isShown)
    }

    @Test fun addPutsATrimmedTaskInTheOpenTabsCategoryAndABlankNameAddsNothing() {
        val activity = started()
        // Tab 3 is SEASONAL, so the new task takes that category.
        AppHost.openTab(activity, 3)
        AppHost.addTask(activity, "  Check loft insulation  ")
        // Found by the name without its spaces, so it was stored trimmed.
        AppHost.row(activity, "Check loft insulation")
        assertEquals("SEASONAL", AppHost.tasks(activity).single { it.name == "Check loft insulation" }.category)

        AppHost.addTask(activity, "   ")
        // There is nothing to wait for, so a short pause; the count stays at 24 + 1.
        Thread.sleep(300)
        assertEquals(25, AppHost.tasks(activity).size)
    }

    @Test fun editRenamesTrimmedAndABlankNameChangesNothing() {
        val activity = started()
        AppHost.row(activity, "Test smoke alarms").btnEdit.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The edit dialog opens prefilled with the current name.
        assertEquals("Test smoke alarms", AppHost.find(dialog.window!!.decorView, EditText::class.java)!!.text.toString())
        AppHost.answerDialog("  Test smoke and CO alarms ")
        AppHost.row(activity, "Test smoke and CO alarms")

        AppHost.row(activity, "Test smoke and CO alarms").btnEdit.performClick()
        AppHost.answerDialog(" ")
        // After the pause, the earlier name must still be there.
        Thread.sleep(300)
        assertTrue(AppHost.tasks(activity).any { it.name == "Test smoke and CO alarms" })
    }

    @Test fun markDoneSetsLastToNowAndNextByTheTasksOwnIntervalBeforeItsCategorys() {
        val activity = started()
        // Tab 1 is QUARTERLY.
        AppHost.openTab(activity, 1)
        val before = System.currentTimeMillis()
        // As the test name says, this task's own interval wins over its category's: three months
        // counted as 90 days.
        val custom = "Oil garage door spring (every 3 months)"
        val plain = "Deep clean the oven"
        AppHost.row(activity, custom).btnMarkDone.performClick()
        AppHost.row(activity, plain).btnMarkDone.performClick()
        // Both marks are saved once two tasks have a lastCompleted.
        AppHost.waitUntil { AppHost.tasks(activity).count { it.lastCompleted != null } == 2 }
        val tasks = AppHost.tasks(activity)
        tasks.single { it.name == custom }.let {
            assertTrue(it.lastCompleted!! >= before)
            // 90 days after completion, that is 7,776,000,000 ms later.
            assertEquals(it.lastCompleted + 90 * day, it.nextDueDate)
        }
        tasks.single { it.name == plain }.let {
            // A task with no interval of its own falls back to its category's intervalDays.
            assertEquals(it.lastCompleted!! + Category.QUARTERLY.intervalDays * day, it.nextDueDate)
        }
        AppHost.waitUntil { AppHost.row(activity, plain).tvStatus.text == "Up to date" }
    }

    @Test fun setDateStoresTheChosenDayAsNext() {
        val activity = started()
        AppHost.row(activity, "Wipe down radiators").btnSetDate.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val today = Calendar.getInstance()
        // The picker opens on today's day of the year.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), Calendar.getInstance().apply {
            set(picker.datePicker.year, picker.datePicker.month, picker.datePicker.dayOfMonth)
        }.get(Calendar.DAY_OF_YEAR))
        // The month is zero-based; Calendar.MARCH is 2.
        picker.updateDate(2031, Calendar.MARCH, 14)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitUntil { AppHost.tasks(activity).single { it.name == "Wipe down radiators" }.nextDueDate != null }
        val next = Calendar.getInstance().apply {
            timeInMillis = AppHost.tasks(activity).single { it.name == "Wipe down radiators" }.nextDueDate!!
        }
        // The stored millis, read in the default time zone, give back the chosen date.
        assertEquals(listOf(2031, Calendar.MARCH, 14), listOf(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)))
    }

    @Test fun longPressDeletesAfterConfirmingAndCancelsTheReminder() {
        val activity = started()
        val name = "Clean dishwasher filter"
        // Turning the reminder on also sets a next date, which the wait below takes as proof that
        // the change was saved.
        AppHost.row(activity, name).cbReminder.performClick()
        AppHost.waitUntil { AppHost.row(activity, name).tvNextDue.text != "Next: Not set" }
        // The id names the unique work reminder_task_<id> that is checked at the end.
        val id = AppHost.tasks(activity).single { it.name == name }.id

        // A long press opens the delete confirmation, and its positive button deletes.
        AppHost.row(activity, name).root.performLongClick()
        AppHost.press(DialogInterface.BUTTON_POSITIVE)
        AppHost.waitUntil { AppHost.tasks(activity).none { it.name == name } }
        // The open tab goes from six rows to five.
        AppHost.waitUntil { AppHost.rows(activity)!!.childCount == 5 }
        // Deleting the task also cancelled its reminder work.
        assertEquals(WorkInfo.State.CANCELLED, AppHost.work(activity, id).single().state)
    }
}
