package com.dralevia.homemaintenance

import android.widget.TextView
import com.dralevia.homemaintenance.databinding.ItemTaskBinding
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start command, not a test: launches the app under Robolectric as Android does and prints
 * what the first screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class StartApp {
    @After fun tearDown() = AppHost.reset()

    @Test fun start() {
        val activity = AppHost.launch().get()
        AppHost.waitUntil { (AppHost.rows(activity)?.childCount ?: 0) > 0 }
        val rows = AppHost.rows(activity)!!
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        println("Toolbar: ${activity.supportActionBar?.title}")
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") {
            if (it == tabs.selectedTabPosition) "[${tabs.getTabAt(it)!!.text}]" else "${tabs.getTabAt(it)!!.text}"
        })
        for (i in 0 until rows.childCount) {
            val row = ItemTaskBinding.bind(rows.getChildAt(i))
            println(listOf(row.tvTaskName, row.tvLastDone, row.tvNextDue, row.tvStatus)
                .joinToString("  ") { (it as TextView).text })
        }
    }
}
