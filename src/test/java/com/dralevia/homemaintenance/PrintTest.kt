/*
 * Checks under Robolectric that chosen rows and the whole log can be shared as plain text or
 * printed as HTML, and that the text builders escape markup and word missing dates. The two
 * shadows stand in for the host's WebView and print spooler. HostWebView stores each loaded page
 * in pages and then reports the page finished. HostPrintManager stores each job name in jobs. Both
 * lists sit in the companion object and persist across tests until tearDown clears them.
 */
package com.dralevia.homemaintenance

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.databinding.ItemTaskBinding
import com.dralevia.homemaintenance.ui.MainActivity
import com.dralevia.homemaintenance.ui.TaskViewModel
import com.dralevia.homemaintenance.util.PrintHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintTest.HostWebView::class, PrintTest.HostPrintManager::class])
class PrintTest {
    /** The host's WebView: records the page and reports it loaded, as a real one does later on. */
    @Implements(WebView::class)
    class HostWebView : ShadowWebView() {
        /**
         * The real WebView, passed back to onPageFinished so the client sees the same view the app
         * created.
         */
        @RealObject lateinit var view: WebView

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            // Only the HTML is kept, so tests can read the printed markup from pages.
            pages += data!!
            // Posting to the main looper defers the callback until after loadDataWithBaseURL
            // returns, so code waiting on onPageFinished runs on a later looper turn.
            Handler(Looper.getMainLooper()).post { webViewClient.onPageFinished(view, baseUrl) }
        }
    }

    /** The host's print spooler: records the jobs it is handed. */
    @Implements(PrintManager::class)
    class HostPrintManager {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += name
            // No PrintJob is handed back, and the adapter is dropped, so only the job name is
            // observed.
            return null
        }
    }

    /**
     * Robolectric creates the shadows itself, so the tests read what they record through these
     * shared lists rather than through a shadow instance.
     */
    companion object {
        val pages = mutableListOf<String>()
        val jobs = mutableListOf<String>()
    }

    /**
     * Clears both lists so one test's pages and jobs do not leak into the next test's single() and
     * equality checks.
     */
    @After fun tearDown() {
        pages.clear()
        jobs.clear()
        AppHost.reset()
    }

    private fun sharedText(activity: MainActivity): String {
        // The next started activity is the share chooser, whose EXTRA_INTENT carries the
        // ACTION_SEND intent with the text.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test fun selectedRowsAreSharedOrPrintedAsAReminder() {
        val activity = AppHost.launch().get()
        // At least two rows must be laid out, because rows 0 and 1 are bound and ticked below.
        AppHost.waitUntil { (AppHost.rows(activity)?.childCount ?: 0) >= 2 }
        val page = AppHost.page(activity)
        val printSelected = page.findViewById<View>(R.id.btnPrintSelected)
        // With nothing ticked, the button stays disabled; ticking two boxes must enable it.
        assertFalse(printSelected.isEnabled)
        val rows = AppHost.rows(activity)!!
        val picked = (0..1).map { ItemTaskBinding.bind(rows.getChildAt(it)) }
        picked.forEach { it.cbSelect.performClick() }
        assertTrue(printSelected.isEnabled)

        printSelected.performClick()
        // The positive dialog button shares text and the neutral one prints, as the two halves of
        // this test show.
        AppHost.press(DialogInterface.BUTTON_POSITIVE)
        val text = sharedText(activity)
        assertTrue(text.contains("2 task(s)"))
        picked.forEach { assertTrue(text.contains(it.tvTaskName.text)) }

        printSelected.performClick()
        AppHost.press(DialogInterface.BUTTON_NEUTRAL)
        // A list of exactly one name also proves that the earlier share made no print job.
        assertEquals(listOf("Maintenance Reminder"), jobs)
        assertTrue(pages.single().contains("<h2>Home Maintenance Reminder</h2>"))
    }

    @Test fun printLogSharesOrPrintsEveryTask() {
        val activity = AppHost.launch().get()
        val viewModel = ViewModelProvider(activity)[TaskViewModel::class.java]
        // Waits until the view model holds all 24 tasks, which the counts below rely on.
        AppHost.waitUntil { viewModel.allTasks.value.size == 24 }
        shadowOf(activity).clickMenuItem(R.id.action_print_log)
        AppHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        AppHost.press(DialogInterface.BUTTON_POSITIVE)
        val text = sharedText(activity)
        assertTrue(text.contains("24 task(s)"))
        // The stored category code is worded in the text, and each detail line is indented under
        // the task name.
        assertTrue(text.contains("Service your boiler or heating system\n  Category: Every Year"))

        shadowOf(activity).clickMenuItem(R.id.action_print_log)
        AppHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        AppHost.press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("Home Maintenance Log"), jobs)
        // One tr per task plus one extra row gives 24 + 1 = 25.
        assertEquals(25, Regex("<tr>").findAll(pages.single()).count())
    }

    @Test fun textsEscapeMarkupAndWordATaskWithNoDates() {
        // Markup and an ampersand in the name and title test escaping; SEASONAL checks the
        // category label.
        val task = MaintenanceTask(name = "Fix <b>tap</b> & sink", category = "SEASONAL")
        val html = PrintHelper.tasksToHtml(listOf(task), "A & B")
        assertTrue(html.contains("<td>Fix &lt;b&gt;tap&lt;/b&gt; &amp; sink</td>"))
        assertTrue(html.contains("<h2>A &amp; B</h2>"))
        // A task with no dates reads Never for last, Not set for next and Pending for status.
        assertTrue(html.contains("<td>Never</td><td>Not set</td><td>Pending</td>"))
        val log = PrintHelper.generateLogText(listOf(task))
        assertTrue(log.contains("Category: Every Season\n  Last: Never\n  Next: Not set\n  Status: Pending"))
        // 86_400_000 ms is one day, so the next due date is yesterday and the reminder must flag
        // it as OVERDUE.
        val overdue = task.copy(nextDueDate = System.currentTimeMillis() - 86_400_000L)
        assertTrue(PrintHelper.generateReminderMessage(listOf(overdue)).contains("OVERDUE"))
        assertTrue(PrintHelper.generateReminderMessage(listOf(task)).contains("(Next: Not set)"))
    }
}
