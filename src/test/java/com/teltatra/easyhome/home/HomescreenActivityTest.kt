/*
 * Runs HomescreenActivity on a fixed 360x640 dp xhdpi screen. It checks what the first start
 * stores and opens, that stored apps appear as cards in stored order and start on tap, and two
 * view rules: the luminance toolbar's text colour and measuring within the display. Apps come from
 * installApp and are stored through Configuration before the activity starts, since startHome
 * reads them while it waits.
 */
package com.teltatra.easyhome.home

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.ListView
import app.homescreen.HomescreenListItem.AppItem
import app.text.measureView
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.HomescreenListManagementActivity
import com.teltatra.easyhome.customviews.LuminanceToolbar
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.MenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.teltatra.easyhome.installApp

/**
 * xhdpi is 2 px per dp, so the 360 dp width is the 720 px bound the measuring test checks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomescreenActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /** First start: default menu and quick settings stored, app list management opened for the first start. */
    @Test
    fun firstStartInitialisesAndOpensAppList() {
        val home = startHome(context).get()
        // The first start opens the app list management screen with the first-startup extra set.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(HomescreenListManagementActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("EXTRA_FIRST_STARTUP", false))
        val configuration = Configuration.getConfiguration(context)
        val menuTypes = configuration.availableSections.orEmpty().flatMap { it.availableMenus.orEmpty() }.map { it.type }
        assertTrue(menuTypes.containsAll(listOf(MenuItem.Type.MANAGE_APP_LIST, MenuItem.Type.ABOUT, MenuItem.Type.LOGFILE)))
        assertTrue(configuration.availableQuickSettings.orEmpty().isNotEmpty())
    }

    /** Stored apps show as cards in stored order once the splash goes; a tap on a card starts that app. */
    @Test
    fun storedAppsShowInOrderAndTapStartsApp() {
        val apps = listOf("Camera", "Alarm", "Phone").map { it to installApp(context, it) }
        // The stored order Phone, Camera, Alarm differs from install order, so the cards must
        // follow the stored list.
        val stored = listOf(apps[2], apps[0], apps[1])
        Configuration.storeAppsAndWidgetsAndShortcuts(
            context, stored.map { (label, c) -> AppItem(label, null, c.className, c.packageName) }
        )
        val home = startHome(context).get()
        val list = home.findViewById<ListView>(R.id.backgroundList)
        // Cards appear after background loading, and waiting for them also gives the splash time
        // to be hidden.
        idleUntil { list.childCount == stored.size }
        assertEquals(View.GONE, home.findViewById<View>(R.id.splashscreen).visibility)
        assertEquals(stored.map { it.first }, texts(list))

        // The second card is Camera, so Camera's component must be the one started.
        list.getChildAt(1).performClick()
        assertEquals(stored[1].second, shadowOf(home).nextStartedActivity.component)
    }

    /** The toolbar colours the children a layout adds after its background, light on dark. */
    @Test
    fun toolbarColoursChildrenAddedAfterItsBackground() {
        // A black background makes the toolbar dark, so a child added after it gets white text.
        val toolbar = LuminanceToolbar(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#000000").build())
        val label = TextView(context).also { toolbar.addView(it) }
        assertEquals(Color.WHITE, label.currentTextColor)
    }

    /** A card is measured within the display, so a long name wraps as it is drawn. */
    @Test
    fun viewsAreMeasuredWithinTheDisplay() {
        // Two thousand characters of short words cannot fit on one line. A width within 720 px
        // together with a height above one line therefore shows wrapping.
        val label = TextView(startHome(context).get()).apply { text = "word ".repeat(400) }
        val (width, height) = label.measureView()
        assertTrue(width <= 720 && height > label.lineHeight)
    }
}
