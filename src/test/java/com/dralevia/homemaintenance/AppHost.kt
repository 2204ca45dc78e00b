package com.dralevia.homemaintenance

import android.Manifest
import android.content.ContentProvider
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dralevia.homemaintenance.data.AppDatabase
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.databinding.ItemTaskBinding
import com.dralevia.homemaintenance.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part of a start under Robolectric, as Android does it: the manifest's providers
 * created (androidx.startup starts WorkManager), then the launcher activity from the package's
 * launch intent. Robolectric has already created HomeMaintenanceApp from the manifest.
 */
object AppHost {
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    @Suppress("UNCHECKED_CAST")
    fun launch(notificationsAllowed: Boolean = true): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        if (notificationsAllowed) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startProviders()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(activityClass, intent).setup().also { launched += it }
    }

    /** The manifest's providers, created as Android does when the app's process starts. */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Runs the main looper while background work (Room, WorkManager) finishes, until done() holds. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun rows(activity: MainActivity): RecyclerView? =
        activity.supportFragmentManager.fragments.firstOrNull { it.isResumed }
            ?.view?.findViewById(R.id.recyclerView)

    fun page(activity: MainActivity): View =
        activity.supportFragmentManager.fragments.first { it.isResumed }.requireView()

    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** Selects a tab and waits until its page shows rows (or its empty text). */
    fun openTab(activity: MainActivity, index: Int) {
        activity.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(index)!!.select()
        waitUntil {
            val page = activity.supportFragmentManager.findFragmentByTag("f$index")?.takeIf { it.isResumed }?.view
            page != null && (page.findViewById<View>(R.id.tvEmpty).isShown ||
                (page.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0))
        }
    }

    /** The open tab's row that shows the task, once it is there. */
    fun row(activity: MainActivity, name: String): ItemTaskBinding {
        var found: ItemTaskBinding? = null
        waitUntil {
            val rows = rows(activity) ?: return@waitUntil false
            found = (0 until rows.childCount).map { ItemTaskBinding.bind(rows.getChildAt(it)) }
                .firstOrNull { it.tvTaskName.text == name }
            found != null
        }
        return found!!
    }

    fun tasks(activity: MainActivity): List<MaintenanceTask> = runBlocking {
        (activity.application as HomeMaintenanceApp).repository.getAllTasks().first()
    }

    /** WorkManager's work under the task's unique reminder name. */
    fun work(context: Context, id: Long): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("reminder_task_$id").get()

    /** Taps a button of the open dialog (DialogInterface.BUTTON_POSITIVE and the like). */
    fun press(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The open dialog's input gets the text, then its positive button is tapped. */
    fun answerDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, EditText::class.java)!!.setText(text)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /** fabAdd on the open tab, then the name in its dialog. */
    fun addTask(activity: MainActivity, name: String) {
        page(activity).findViewById<View>(R.id.fabAdd).performClick()
        answerDialog(name)
    }

    /** Ends the test's activities; static state outlives a test in one sandbox, so it is cleared. */
    fun reset() {
        // Activities left alive would still follow a later test's night mode change.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
        AppDatabase.closeAndClear()
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        WorkManagerImpl.setDelegate(null)
        listOf(
            WorkManagerImpl::class.java to "sDefaultInstance",
            AppInitializer::class.java to "sInstance",
            ViewModelProvider.AndroidViewModelFactory::class.java to "_instance"
        ).forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }
}
