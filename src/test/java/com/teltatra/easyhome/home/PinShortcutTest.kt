/*
 * Drives a shortcut pin request from start to finish. The confirm activity is built from a
 * pin-request intent that the PinnedShortcutsLauncherApps shadow produces. Its effects are checked
 * in the stored configuration, in the event log and in the intent it starts. That intent then
 * builds the home screen, where the stored app must show before the new shortcut. Clicking the
 * shortcut row must start the dial intent the shortcut was pinned with. The two activities share
 * only the stored configuration and the log, so the home screen sees just what the confirm step
 * wrote.
 */
package com.teltatra.easyhome.home

import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.widget.ListView
import app.analytics.LogEntry.LogEntryType
import app.homescreen.HomescreenListItem.AppItem
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.HomescreenActivity
import com.teltatra.easyhome.activities.PinShortcutConfirmActivity
import com.teltatra.easyhome.configuration.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.PinnedShortcutsLauncherApps
import com.teltatra.easyhome.installApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [PinnedShortcutsLauncherApps::class])
class PinShortcutTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A pin request is stored and logged, brings the home screen to front, shows as a card that starts the shortcut. */
    @Test
    fun pinRequestEndsAsShortcutCard() {
        val camera = installApp(context, "Camera")
        // Exactly one app is stored before the pin, so the shortcut is expected in the second row.
        Configuration.storeAppsAndWidgetsAndShortcuts(context, listOf(AppItem("Camera", null, camera.className, camera.packageName)))
        // The host grants the default launcher access to shortcuts.
        shadowOf(context.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0301234567"))
        val shortcut = ShortcutInfo.Builder(context, "call-anna").setShortLabel("Call Anna").setIntent(dial).build()

        // Nothing is clicked before the assertions, so setup(), which takes the activity through
        // create and resume, must be where the request is accepted and the activity finishes.
        val pin = Robolectric.buildActivity(PinShortcutConfirmActivity::class.java, PinnedShortcutsLauncherApps.pinRequestIntent(shortcut)).setup().get()
        assertTrue(pin.isFinishing)
        assertEquals(listOf("Call Anna"), Configuration.getConfiguration(context).shortcuts?.map { it.name })
        assertEquals(1, loggedCount(context, LogEntryType.SHORTCUT_ADDED))
        val toHome = shadowOf(pin).nextStartedActivity
        assertEquals(HomescreenActivity::class.java.name, toHome.component?.className)
        // The flag brings an existing home screen forward instead of stacking a second one.
        assertTrue(toHome.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

        val home = Robolectric.buildActivity(HomescreenActivity::class.java, toHome).setup().get()
        val list = home.findViewById<ListView>(R.id.backgroundList)
        // The list is waited on until both rows exist, since reading it earlier can see fewer
        // children.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Camera", "Call Anna"), texts(list))
        // Row 1 is the shortcut, after Camera; its click must start an intent with the dial
        // intent's action and data.
        list.getChildAt(1).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(dial.action, started.action)
        assertEquals(dial.data, started.data)
    }
}
