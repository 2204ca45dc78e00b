/*
 * Renders task lists as a log, a table or a reminder from shared pieces. lastText, nextText and
 * statusText give every output the same date and status wording, and the HTML table reuses the
 * first two with their labels stripped. Text leaves through a share chooser. HTML goes to
 * printHtml, which loads it into a WebView and creates the print job only from the page-finished
 * callback, keeping the WebView referenced in printWebView until then.
 */
package com.dralevia.homemaintenance.util

import android.content.Context
import android.content.Intent
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dralevia.homemaintenance.data.Category
import com.dralevia.homemaintenance.data.MaintenanceTask

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns tasks into a plain-text log, an HTML table or a reminder message, and hands text to a
 * share target or HTML to Android's print framework.
 */
object PrintHelper {

    // Holds the WebView until its page has loaded and the print job is created.
    private var printWebView: WebView? = null

    /**
     * Built per call, so no SimpleDateFormat instance is shared, since that class is not
     * thread-safe. The current default locale also applies each time.
     */
    private fun dateFormat() = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    /**
     * A null lastCompleted prints as Never.
     */
    private fun lastText(task: MaintenanceTask): String =
        task.lastCompleted?.let { "Last: ${dateFormat().format(Date(it))}" } ?: "Last: Never"

    /**
     * Uses the effective next due date rather than the stored one, so a derived date still shows.
     * Only a null result prints Not set.
     */
    private fun nextText(task: MaintenanceTask): String =
        task.getEffectiveNextDue()?.let { "Next: ${dateFormat().format(Date(it))}" } ?: "Next: Not set"

    // Same order as the rows' status: overdue first, pending only with neither date.
    private fun statusText(task: MaintenanceTask): String = when {
        task.isOverdue() -> "OVERDUE"
        // This pending test reads the stored nextDueDate, not the effective one.
        task.lastCompleted == null && task.nextDueDate == null -> "Pending"
        else -> "Up to date"
    }

    /**
     * An empty list still gives the title and a count of 0 task(s).
     */
    fun generateLogText(tasks: List<MaintenanceTask>): String = buildString {
        append("Home Maintenance Log\n")
        append("${tasks.size} task(s)\n")
        tasks.forEach { task ->
            append("\n${task.name}\n")
            // The category is stored as a string and mapped back to its display name here.
            append("  Category: ${Category.fromString(task.category).displayName}\n")
            append("  ${lastText(task)}\n")
            append("  ${nextText(task)}\n")
            append("  Status: ${statusText(task)}\n")
        }
    }

    fun tasksToHtml(tasks: List<MaintenanceTask>, title: String): String = buildString {
        // The title and every cell are HTML-encoded, so characters such as < or & in a task name
        // cannot break the markup.
        val safeTitle = TextUtils.htmlEncode(title)
        append("<html><head><meta charset=\"utf-8\"><title>$safeTitle</title></head>")
        append("<body style=\"font-family:sans-serif;padding:24px;color:#111;\">")
        append("<h2>$safeTitle</h2>")
        append("<table border=\"1\" cellpadding=\"6\" style=\"border-collapse:collapse;\">")
        append("<tr><th>Task</th><th>Category</th><th>Last done</th><th>Next due</th><th>Status</th></tr>")
        // The cells reuse the text helpers with their labels dropped. For example, Last: Never
        // becomes Never and Next: Not set becomes Not set.
        tasks.forEach { task ->
            val cells = listOf(
                task.name,
                Category.fromString(task.category).displayName,
                lastText(task).removePrefix("Last: "),
                nextText(task).removePrefix("Next: "),
                statusText(task)
            )
            append("<tr>")
            cells.forEach { append("<td>${TextUtils.htmlEncode(it)}</td>") }
            append("</tr>")
        }
        append("</table></body></html>")
    }

    fun generateReminderMessage(tasks: List<MaintenanceTask>): String = buildString {
        append("Home maintenance reminder: ${tasks.size} task(s) to take care of\n")
        // Each task becomes a line such as "- name (Next: …)", with OVERDUE appended when
        // isOverdue holds. A trailing newline ends the message.
        tasks.forEach { task ->
            append("\n- ${task.name} (${nextText(task)})")
            if (task.isOverdue()) append(" OVERDUE")
        }
        append("\n")
    }

    fun shareText(context: Context, subject: String, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // createChooser shows the app picker every time, titled with the subject.
        context.startActivity(Intent.createChooser(shareIntent, "Share $subject"))
    }

    /**
     * The page loads asynchronously, so the print job is created once the WebView reports it
     * finished.
     */
    fun printHtml(context: Context, jobName: String, html: String) {
        // A WebView has to be created on the main thread, so this must be called from it.
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // Runs on the finished page with default print attributes; the adapter prints what
                // the WebView has laid out.
                printManager.print(
                    jobName,
                    view.createPrintDocumentAdapter(jobName),
                    PrintAttributes.Builder().build()
                )
                // Dropping the reference lets the WebView be released once the job exists.
                printWebView = null
            }
        }
        // There is no base URL, and the encoding matches the charset in the page's meta tag.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // Set after the load call. The finish callback only comes later, so it still finds and
        // clears this reference.
        printWebView = webView
    }
}
