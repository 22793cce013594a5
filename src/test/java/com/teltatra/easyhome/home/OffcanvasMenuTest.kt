package com.teltatra.easyhome.home

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.AboutEasyHomeActivity
import com.teltatra.easyhome.activities.HomescreenActivity
import com.teltatra.easyhome.activities.LogActivity
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.MenuItem
import de.norlania.lib.view.FormEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OffcanvasMenuTest {
    private val context = RuntimeEnvironment.getApplication()
    private val about = context.getString(R.string.global_offcanvas_menu_entry_about)
    private val logfile = context.getString(R.string.offcanvas_menu_item_title_logfile)

    private fun openMenu(home: HomescreenActivity): ViewGroup {
        home.findViewById<View>(R.id.endImage).performClick()
        idleUntil()
        return home.findViewById(R.id.firstListView)
    }

    private fun tap(menu: ViewGroup, title: String) {
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { title in texts(it) }.performClick()
        idleUntil()
    }

    private fun enterPassword(menu: ViewGroup, password: String) {
        val field = menu.findViewById<FormEditText>(R.id.etLiPassword).editText
        field.setText(password)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil()
    }

    /** Job 3: the stored sections' subheadlines and items and the device number show; an item opens its screen. */
    @Test
    fun menuShowsSectionsAndDeviceNumberAndItemOpensTarget() {
        Configuration.setDeviceGNU(context, "0171 555 1234")
        val home = startHome(context).get()
        shadowOf(home).nextStartedActivity
        val menu = openMenu(home)
        val shown = texts(menu)
        val settings = context.getString(R.string.offcanvas_menu_settings_group_name)
        val technical = context.getString(R.string.offcanvas_menu_group_name_technical)
        assertTrue(shown.indexOf(settings) in 0 until shown.indexOf(about))
        assertTrue(shown.indexOf(technical) in shown.indexOf(about) until shown.indexOf(logfile))
        assertTrue(context.getString(R.string.offcanvas_device_number, "0171 555 1234") in shown)

        tap(menu, about)
        assertEquals(AboutEasyHomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    /** Job 3: a locked item asks for the password; a wrong one warns, the master or the user's password opens it. */
    @Test
    fun lockedItemOpensOnlyAfterRightPassword() {
        val controller = startHome(context)
        val home = controller.get()
        shadowOf(home).nextStartedActivity
        Configuration.storePassword(context, "2468")
        MenuItem.updateAllAvailableMenuLockStates(context, true)
        Configuration.setConfiguration(context, Configuration.getConfiguration(context).apply { masterPassword = "9753" })
        controller.pause().resume()
        val menu = openMenu(home)

        tap(menu, about)
        assertNull(shadowOf(home).nextStartedActivity)
        enterPassword(menu, "1111")
        assertTrue(context.getString(R.string.wrong_password) in texts(menu))
        assertEquals(1, loggedCount(context, LogEntryType.PASSWORD_WAS_WRONG))
        assertNull(shadowOf(home).nextStartedActivity)

        enterPassword(menu, "9753")
        assertEquals(AboutEasyHomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertFalse(context.getString(R.string.wrong_password) in texts(menu))

        tap(menu, logfile)
        enterPassword(menu, "2468")
        assertEquals(LogActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(2, loggedCount(context, LogEntryType.PASSWORD_WAS_CORRECT))
    }
}
