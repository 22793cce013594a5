/*
 * Exercises the screen for choosing another home-screen app. Only installed apps with the HOME
 * category are offered. A pick is saved to Configuration once the activity is torn down, and a
 * second instance reads it back with that row checked. Deactivating clears the check at once and
 * clears the stored choice on pause. The event log must then hold activated, set and deactivated
 * in that order, and the set entry must name the chosen app. Both instances share the stored
 * configuration and log, so the second half depends on the first instance having been destroyed.
 */
package com.teltatra.easyhome.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.AlternativeHomescreenActivity
import com.teltatra.easyhome.configuration.AlternativeLauncher
import com.teltatra.easyhome.configuration.Configuration
import de.norlania.lib.view.CheckableItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import view.bindings.ListSubheadlineBinding
import com.teltatra.easyhome.installApp

@RunWith(RobolectricTestRunner::class)
class AlternativeHomescreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun pickAnotherLauncherThenDeactivate() {
        // Two HOME-category apps are installed; Camera below has no such category and must not be
        // listed.
        val launchers = listOf("Launcher", "Simple").map { installApp(context, it, Intent.CATEGORY_HOME) }
        installApp(context, "Camera")

        val controller = Robolectric.buildActivity(AlternativeHomescreenActivity::class.java).setup()
        var binding = ListSubheadlineBinding.bind(controller.get().content())
        // The cast fails if any row is not a CheckableItemView.
        val rows = binding.listView.rows().map { it as CheckableItemView }
        // The other home-screen apps are listed (not this app, not plain apps), none chosen yet.
        val labels = rows.map { it.findViewById<android.widget.TextView>(R.id.valueText).text.toString() }
        assertEquals(listOf("Launcher", "Simple"), labels.sorted())
        assertFalse(binding.deactivateButton.isShown)
        // The list's order is not relied on: the labels are compared sorted, and the row to click
        // is found by its label's index.
        rows[labels.indexOf("Simple")].findViewById<View>(R.id.contentLayout).performClick()
        assertTrue(binding.deactivateButton.isShown)
        // The stored choice is checked only after pause, stop and destroy, so the test does not
        // require it to be written at the click.
        controller.pause().stop().destroy()
        // launchers[1] is Simple because map keeps the order of the input list.
        assertEquals(AlternativeLauncher(launchers[1].packageName, launchers[1].className, "Simple"),
            Configuration.getConfiguration(context).alternativeLauncher)

        // Reopened, the choice shows; deactivating removes it.
        val again = Robolectric.buildActivity(AlternativeHomescreenActivity::class.java).setup()
        binding = ListSubheadlineBinding.bind(again.get().content())
        // Exactly one row is checked in the new instance, so the saved choice was read back.
        assertEquals(listOf(true), binding.listView.rows().map { (it as CheckableItemView).isChecked }.filter { it })
        binding.deactivateButton.performClick()
        assertFalse(binding.listView.rows().any { (it as CheckableItemView).isChecked })
        again.pause()
        // The cleared choice is checked after pause only.
        assertNull(Configuration.getConfiguration(context).alternativeLauncher)
        assertEquals(
            listOf(LogEntryType.ALTERNATIVE_HOMESCREEN_ACTIVATED, LogEntryType.ALTERNATIVE_HOMESCREEN_SET, LogEntryType.ALTERNATIVE_HOMESCREEN_DEACTIVATED),
            loggedEvents(context).map { it.first }.filter { it.name.startsWith("ALTERNATIVE") }
        )
        // single() also requires exactly one set entry, and its detail text must contain the
        // chosen label.
        assertTrue(loggedEvents(context).single { it.first == LogEntryType.ALTERNATIVE_HOMESCREEN_SET }.second.contains("Simple"))
    }
}
