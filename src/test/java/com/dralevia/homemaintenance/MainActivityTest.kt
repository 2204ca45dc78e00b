/*
 * Checks MainActivity's shell under Robolectric. At start it looks at the notification channel,
 * toolbar menu and category tabs. It then covers the theme toggle that flips night mode and
 * recreates the activity, the tip jar link with its fallback toast, the about dialog, and the
 * notification permission request with its refusal toast. Every test launches through AppHost and
 * clears shared state afterwards.
 */
package com.dralevia.homemaintenance

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.dralevia.homemaintenance.ui.CategoryFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun tearDown() {
        // Night mode is a process-wide AppCompat setting, so it is put back before the next test
        // runs.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppHost.reset()
    }

    @Test fun startShowsTheChannelTheMenuAndFourCategoryTabs() {
        val activity = AppHost.launch().get()
        val channel = activity.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(HomeMaintenanceApp.CHANNEL_ID)
        // The channel already exists by the time launch returns.
        assertEquals("Maintenance Reminders", channel.name)

        val menu = activity.findViewById<MaterialToolbar>(R.id.toolbar).menu
        // Six items on the toolbar menu.
        assertEquals(6, menu.size())
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(
            listOf("Every Month", "Every 3-6 Months", "Every Year", "Every Season"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        // At start only the first tab's fragment exists.
        assertTrue(activity.supportFragmentManager.fragments.single() is CategoryFragment)
        // Already allowed: nothing is asked.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test fun toggleThemeFlipsNightModeAndRecreatesTheActivity() {
        val controller = AppHost.launch()
        val day = controller.get()
        shadowOf(day).clickMenuItem(R.id.action_toggle_theme)
        // Recreation is posted, so the test waits until the controller holds a new instance.
        AppHost.waitUntil { controller.get() !== day }
        val night = controller.get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The new activity's configuration carries the night flag, not only the stored mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)

        shadowOf(night).clickMenuItem(R.id.action_toggle_theme)
        AppHost.waitUntil { controller.get() !== night }
        // A second toggle sets MODE_NIGHT_NO rather than going back to following the system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_NO,
            controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test fun tipJarOpensTheLinkOrSaysWhenNoAppCan() {
        val activity = AppHost.launch().get()
        shadowOf(activity).clickMenuItem(R.id.action_tip_jar)
        val view = shadowOf(activity).nextStartedActivity
        // The menu item starts a view intent for the tip jar address.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://tipjar.example/tips", view.dataString)

        // From here Robolectric throws for intents that no activity resolves, so the second click
        // takes the failure path.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.action_tip_jar)
        assertEquals("Unable to open Tip Jar link", ShadowToast.getTextOfLatestToast())
    }

    @Test fun aboutShowsTheAboutDialog() {
        val activity = AppHost.launch().get()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("About", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Version 1.2.0"))
    }

    @Test fun notificationPermissionIsAskedForAndARefusalIsToasted() {
        // Launched without the notification permission, so the activity asks for it.
        val activity = AppHost.launch(notificationsAllowed = false).get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Answers the request as a refusal.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        // A refusal is answered with this toast.
        assertEquals("Notifications permission recommended for reminders", ShadowToast.getTextOfLatestToast())
    }
}
