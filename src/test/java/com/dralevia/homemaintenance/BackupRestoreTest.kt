/*
 * Drives backup and restore through the real menu items under Robolectric. A backup must toast,
 * share a FileProvider content URI and produce an SQLite file. A restore gets its URI through a
 * simulated document picker. It must either bring back exactly the backed-up tasks on a rebuilt
 * screen that keeps working, or toast a failure and leave the tasks as they were. Each test first
 * waits for the 24 seeded tasks.
 */
package com.dralevia.homemaintenance

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.dralevia.homemaintenance.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    /**
     * The database, WorkManager and other static state outlive a test in one sandbox, so they are
     * cleared after each test.
     */
    @After fun tearDown() = AppHost.reset()

    /**
     * Reads straight from the repository rather than from the rows on screen.
     */
    private fun names(activity: Activity) = runBlocking {
        (activity.application as HomeMaintenanceApp).repository.getAllTasks().first().map { it.name }.sorted()
    }

    /** Menu Backup, then the dialog's Share: returns the shared content URI. */
    private fun backup(activity: MainActivity): Uri {
        shadowOf(activity).clickMenuItem(R.id.action_backup)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup saved: HomeMaintenance_Backup_"))
        // The backup dialog's positive button starts the share.
        AppHost.press(DialogInterface.BUTTON_POSITIVE)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the file travels in
        // EXTRA_STREAM.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    }

    /** Menu Restore, then the document picker answers with the given URI. */
    private fun restore(activity: MainActivity, uri: Uri) {
        shadowOf(activity).clickMenuItem(R.id.action_restore)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Returns the picker's result as if the user had chosen this URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun backupWritesTheDatabaseAndSharesItThroughTheFileProvider() {
        val activity = AppHost.launch().get()
        AppHost.waitUntil { names(activity).size == 24 }
        val uri = backup(activity)
        assertEquals("content", uri.scheme)
        assertEquals("${activity.packageName}.fileprovider", uri.authority)
        val bytes = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // Every SQLite database file begins with this 15-character header text.
        assertEquals("SQLite format 3", String(bytes, 0, 15))
    }

    @Test fun restoreBringsBackTheBackedUpTasksAndLaterEditsAreKept() {
        val controller = AppHost.launch()
        val activity = controller.get()
        AppHost.waitUntil { names(activity).size == 24 }
        AppHost.addTask(activity, "In the backup")
        AppHost.waitUntil { "In the backup" in names(activity) }
        val uri = backup(activity)
        AppHost.addTask(activity, "After the backup")
        AppHost.waitUntil { "After the backup" in names(activity) }

        restore(activity, uri)
        // Restore rebuilds the activity, so the controller yields a new instance. Waiting for rows
        // means the rebuilt page has loaded.
        AppHost.waitUntil { (AppHost.rows(controller.get())?.childCount ?: 0) > 0 }
        val rebuilt = controller.get()
        // 24 defaults plus the task added before the backup, so the one added after it is gone.
        assertEquals(25, names(rebuilt).size)
        assertTrue("In the backup" in names(rebuilt))

        // The rebuilt screen works on the restored database.
        AppHost.addTask(rebuilt, "After the restore")
        AppHost.waitUntil { "After the restore" in names(rebuilt) }
        // The add lands in the restored database: 25 plus one.
        assertEquals(26, names(rebuilt).size)
    }

    @Test fun aRestoreFromAnUnreadableUriLeavesTheTasksAndSaysItFailed() {
        val activity = AppHost.launch().get()
        AppHost.waitUntil { names(activity).size == 24 }
        // A content URI under the app's own provider that names no file, so opening it fails.
        restore(activity, Uri.parse("content://${activity.packageName}.fileprovider/backups/missing.db"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restore failed"))
        AppHost.addTask(activity, "Still working")
        AppHost.waitUntil { "Still working" in names(activity) }
        // The 24 tasks survive and adding still works: 24 plus one.
        assertEquals(25, names(activity).size)
    }
}
