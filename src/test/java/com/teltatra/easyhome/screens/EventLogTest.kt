/*
 * Verifies what the log screen shows from LogManager's file. Without the companion package
 * installed, only some entry types appear, all in one colour. Once it is installed, every entry
 * appears, sorted by timestamp and coloured by type. Entries are written with timestamps out of
 * order, so the test checks sorting and not write order. shownRows builds a fresh LogActivity on
 * each call, so the second check sees the package installed in between.
 */
package com.teltatra.easyhome.screens

import android.content.Context
import android.provider.Settings
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.LogActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.PackageGidsShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PackageGidsShadow::class])
class EventLogTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** (message, colour) of each row the log screen shows. */
    private fun shownRows(): List<Pair<String, Int>> =
        Robolectric.buildActivity(LogActivity::class.java).setup().get().listView().rows().map { row ->
            row.findViewById<TextView>(R.id.message_text_view).let { it.text.toString() to it.currentTextColor }
        }

    @Test
    fun entriesOldestFirstFilteredWithoutCompanionColouredByType() {
        // Written out of order, after the app start's install entry.
        val start = LogManager.readLogFile(context).logEntries.single().timestamp
        // The write order is +4000, +1000, +3000, +2000 ms, while the expected display order is
        // 1000, 2000, 3000, 4000, so keeping file order would fail.
        LogManager.logEvent(context, LogEntryType.DEFAULT_CONFIGURATION_LOADED, timestamp = start + 4000)
        LogManager.logEvent(context, LogEntryType.APP_OR_WIDGET_ADDED, "Radio", timestamp = start + 1000)
        LogManager.logEvent(context, LogEntryType.PASSWORD_SET, timestamp = start + 3000)
        LogManager.logEvent(context, LogEntryType.QUICK_SETTING_TURNED_ON, Settings.ACTION_LOCATION_SOURCE_SETTINGS, timestamp = start + 2000)
        val entries = LogManager.readLogFile(context).logEntries
        // Expected texts come from each entry's own toDisplayString, so the test checks which rows
        // show, their order and colour, but not their wording.
        val text = { type: LogEntryType -> entries.first { it.logEntryType == type }.toDisplayString(context) }
        val color = { id: Int -> ContextCompat.getColor(context, id) }

        // Without the companion app only password, usage and install entries show, in the layout's colour.
        val plain = shownRows()
        assertEquals(listOf(text(LogEntryType.EASYHOME_INSTALLED), text(LogEntryType.PASSWORD_SET)), plain.map { it.first })
        // A distinct count of one means both visible rows share a single colour.
        assertEquals(1, plain.map { it.second }.distinct().size)

        // With it, everything shows, oldest first, coloured by type.
        org.robolectric.Shadows.shadowOf(context.packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "de.norlania.f3.de.full"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "de.norlania.f3.de.full" } })
        assertEquals(
            listOf(
                text(LogEntryType.EASYHOME_INSTALLED) to color(R.color.accent),
                text(LogEntryType.APP_OR_WIDGET_ADDED) to color(R.color.blue),
                text(LogEntryType.QUICK_SETTING_TURNED_ON) to color(R.color.grey_active),
                text(LogEntryType.PASSWORD_SET) to color(R.color.blue),
                text(LogEntryType.DEFAULT_CONFIGURATION_LOADED) to color(R.color.accent),
            ),
            shownRows()
        )
    }
}
