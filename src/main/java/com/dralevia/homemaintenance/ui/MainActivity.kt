/*
 * Builds the main screen: a swipeable pager with one CategoryFragment per Category value and
 * matching tab labels, plus a toolbar menu that routes to backup, restore, log output, theme
 * switching, an external link and an About dialog. Restore goes through a system document picker,
 * and a successful restore discards the retained ViewModels and recreates the activity. The
 * full-log action takes one snapshot of every task from TaskViewModel in a coroutine, then offers
 * to share it as text or print it as HTML. On Android 13 and later, it asks for notification
 * permission at startup if that has not been granted.
 */
package com.dralevia.homemaintenance.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.dralevia.homemaintenance.R
import com.dralevia.homemaintenance.data.Category
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.databinding.ActivityMainBinding
import com.dralevia.homemaintenance.util.DatabaseHelper
import com.dralevia.homemaintenance.util.PrintHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Main screen with tabs for categories and toolbar actions.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any view access, so no other method may run before onCreate.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Lazy, so the ViewModel is fetched only on first use, which is the full-log action.
     */
    private val viewModel: TaskViewModel by lazy {
        ViewModelProvider(this)[TaskViewModel::class.java]
    }

    /**
     * Both launchers are registered as property initializers, because registerForActivityResult
     * must be called before the activity is started. A cancelled picker delivers a null uri, which
     * the let block skips.
     */
    private val restoreLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            // When this returns false, the activity stays as it is and nothing here reports the
            // failure.
            val success = DatabaseHelper.restoreDatabase(this, it)
            if (success) {
                // Rebuild the screen so it shows the restored data. The retained TaskViewModel still
                // reads the closed database, so it is cleared and made anew.
                viewModelStore.clear()
                recreate()
            }
        }
    }

    /**
     * If permission is denied, a long toast explains why it matters, and the app keeps working.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Toast.makeText(this, "Notifications permission recommended for reminders", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Setup ViewPager with categories
        val categories = Category.entries
        // The adapter is bound to the activity's lifecycle. Page count and page order both come
        // from the Category entries, so adding an entry adds a tab.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = categories.size
            override fun createFragment(position: Int): CategoryFragment {
                return CategoryFragment.newInstance(categories[position])
            }
        }

        // attach() must come after the adapter is set. Each tab index reads the same categories
        // list as the page index, so labels and pages stay aligned.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = categories[position].displayName
        }.attach()

        // Request notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so no request is made
            // there.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the event. Unknown ids go to the superclass.
        return when (item.itemId) {
            R.id.action_backup -> {
                performBackup()
                true
            }
            R.id.action_restore -> {
                restoreLauncher.launch(arrayOf("application/octet-stream", "*/*"))
                true
            }
            R.id.action_print_log -> {
                printFullLog()
                true
            }
            R.id.action_toggle_theme -> {
                toggleTheme()
                true
            }
            R.id.action_tip_jar -> {
                openTipJar()
                true
            }
            R.id.action_about -> {
                showAbout()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openTipJar() {
        val url = "https://tipjar.example/tips"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // startActivity throws when no installed app can handle ACTION_VIEW for the link. The
        // catch turns that into a short toast.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to open Tip Jar link", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleTheme() {
        val currentMode = AppCompatDelegate.getDefaultNightMode()
        // Only MODE_NIGHT_YES maps to light. Follow-system or unspecified modes go to dark on the
        // first toggle. setDefaultNightMode recreates running activities so the new theme applies.
        val newMode = if (currentMode == AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.MODE_NIGHT_NO
        } else {
            AppCompatDelegate.MODE_NIGHT_YES
        }
        AppCompatDelegate.setDefaultNightMode(newMode)
    }

    private fun performBackup() {
        val uri = DatabaseHelper.backupDatabase(this)
        // A null uri means no backup was made, and nothing is shown.
        if (uri != null) {
            AlertDialog.Builder(this)
                .setTitle("Backup Created")
                .setMessage("Backup saved to app documents folder.\nWould you like to share it?")
                .setPositiveButton("Share") { _, _ ->
                    DatabaseHelper.shareBackup(this, uri)
                }
                .setNegativeButton("OK", null)
                .show()
        }
    }

    private fun printFullLog() {
        lifecycleScope.launch {
            // first() takes the current list from the flow and stops collecting. Both outputs are
            // built before the dialog opens, so either button uses the same snapshot.
            val tasks = viewModel.allTasks.first()
            val logText = PrintHelper.generateLogText(tasks)
            val htmlContent = PrintHelper.tasksToHtml(tasks, "Home Maintenance Tracker — Full Log")

            AlertDialog.Builder(this@MainActivity)
                .setTitle("Print / Share Log")
                .setMessage("Choose how to output the maintenance log:")
                .setPositiveButton("Share Text") { _, _ ->
                    PrintHelper.shareText(this@MainActivity, "Home Maintenance Log", logText)
                }
                .setNeutralButton("Print HTML") { _, _ ->
                    PrintHelper.printHtml(this@MainActivity, "Home Maintenance Log", htmlContent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    // Offers sharing or printing a reminder message for the given tasks
    fun printReminderForTasks(tasks: List<MaintenanceTask>) {
        // The text is HTML-escaped before it goes into the print page, so characters like < or &
        // stay literal. The pre-wrap block keeps line breaks but wraps long lines. Sharing uses
        // the unescaped message.
        val message = PrintHelper.generateReminderMessage(tasks)
        val html = """
            <html><body style="font-family:sans-serif;padding:24px;color:#111;">
            <h2>Home Maintenance Reminder</h2>
            <pre style="white-space:pre-wrap;">${TextUtils.htmlEncode(message)}</pre>
            </body></html>
        """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle("Print Reminder Message")
            .setMessage("Output reminder for ${tasks.size} selected task(s):")
            .setPositiveButton("Share Text") { _, _ ->
                PrintHelper.shareText(this, "Maintenance Reminder", message)
            }
            .setNeutralButton("Print") { _, _ ->
                PrintHelper.printHtml(this, "Maintenance Reminder", html)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showAbout() {
        // A static dialog, and OK only dismisses it.
        AlertDialog.Builder(this)
            .setTitle("About")
            .setMessage(
                "Home Maintenance Tracker\n\n" +
                "Version 1.2.0\n\n" +
                "Company: Example Home Apps, LLC\n" +
                "Developer: Jordan Sample\n\n" +
                "Track the home maintenance tasks you should not skip.\n" +
                "Set a specific next-due date and enable recurring reminders\n" +
                "so nothing important gets forgotten.\n\n" +
                "Supports light and dark mode.\n" +
                "Tip Jar available via the menu (Cash App).\n\n" +
                "© 2026 Example Home Apps, LLC"
            )
            .setPositiveButton("OK", null)
            .show()
    }
}
