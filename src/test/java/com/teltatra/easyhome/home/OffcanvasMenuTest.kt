/*
 * Drives the home screen's side menu: opening it through endImage, tapping rows by their visible
 * text, entering passwords through the row's edit field, and checking which activity started next.
 * Stored password, lock states, master password and alternative launcher are changed after
 * startHome, and a pause and resume picks them up before the menu opens. Each activity test first
 * removes the first-start screen from the started queue, so later checks see only what the menu
 * started. The last test works on ItemAdapter directly to check how password rows are reused.
 */
package com.teltatra.easyhome.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import app.items.ItemAdapter
import app.items.PasswordTextField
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
import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout
import app.analytics.LogManager
import com.teltatra.easyhome.configuration.AlternativeLauncher
import com.teltatra.easyhome.installApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OffcanvasMenuTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Titles of the About and Logfile rows, used both to tap them and to locate sections by index
     * in the shown texts.
     */
    private val about = context.getString(R.string.global_offcanvas_menu_entry_about)
    private val logfile = context.getString(R.string.offcanvas_menu_item_title_logfile)

    /**
     * Returns the menu's list once the click on endImage and the loading that fills it are done.
     */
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
        // The DONE editor action submits the password as the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil()
    }

    /** The stored sections' subheadlines and items and the device number show; an item opens its screen. */
    @Test
    fun menuShowsSectionsAndDeviceNumberAndItemOpensTarget() {
        Configuration.setDeviceGNU(context, "0171 555 1234")
        val home = startHome(context).get()
        // Discards the app list screen opened on first start.
        shadowOf(home).nextStartedActivity
        val menu = openMenu(home)
        val shown = texts(menu)
        val settings = context.getString(R.string.offcanvas_menu_settings_group_name)
        val technical = context.getString(R.string.offcanvas_menu_group_name_technical)
        // The settings heading comes before About and the technical heading sits between About and
        // Logfile, so sections keep their order and items stay under their own headings.
        assertTrue(shown.indexOf(settings) in 0 until shown.indexOf(about))
        assertTrue(shown.indexOf(technical) in shown.indexOf(about) until shown.indexOf(logfile))
        // The device number appears through its format string, not as the bare number.
        assertTrue(context.getString(R.string.offcanvas_device_number, "0171 555 1234") in shown)

        tap(menu, about)
        assertEquals(AboutEasyHomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    /** A locked item asks for the password; a wrong one warns, the master or the user's password opens it. */
    @Test
    fun lockedItemOpensOnlyAfterRightPassword() {
        val controller = startHome(context)
        val home = controller.get()
        shadowOf(home).nextStartedActivity
        // A user password, every item locked and a master password in the stored configuration;
        // the resume below reloads them.
        Configuration.storePassword(context, "2468")
        MenuItem.updateAllAvailableMenuLockStates(context, true)
        Configuration.setConfiguration(context, Configuration.getConfiguration(context).apply { masterPassword = "9753" })
        controller.pause().resume()
        val menu = openMenu(home)

        tap(menu, about)
        // A locked tap starts nothing; it brings up the password field used next.
        assertNull(shadowOf(home).nextStartedActivity)
        enterPassword(menu, "1111")
        // A wrong entry shows the warning inside the menu and is logged once, still starting
        // nothing.
        assertTrue(context.getString(R.string.wrong_password) in texts(menu))
        assertEquals(1, loggedCount(context, LogEntryType.PASSWORD_WAS_WRONG))
        assertNull(shadowOf(home).nextStartedActivity)

        // The master password opens the pending item and removes the warning.
        enterPassword(menu, "9753")
        assertEquals(AboutEasyHomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertFalse(context.getString(R.string.wrong_password) in texts(menu))

        // Logfile still asks again, and the user's password opens it; the two correct entries give
        // a count of two.
        tap(menu, logfile)
        enterPassword(menu, "2468")
        assertEquals(LogActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(2, loggedCount(context, LogEntryType.PASSWORD_WAS_CORRECT))
    }

    /** The menu's button starts the stored launcher; wallpaper and system settings open the system's screens; back closes the menu. */
    @Test
    fun menuStartsAlternativeLauncherWallpaperAndSystemSettings() {
        // Installed with the HOME category so it can serve as a launcher.
        val launcher = installApp(context, "Simple", Intent.CATEGORY_HOME)
        val controller = startHome(context)
        val home = controller.get()
        shadowOf(home).nextStartedActivity
        AlternativeLauncher.storeAlternativeLauncher(context, AlternativeLauncher(launcher.packageName, launcher.className, "Simple"))
        controller.pause().resume()
        val menu = openMenu(home)

        // The button item reacts to the touch itself, not to a click.
        val button = menu.findViewById<View>(R.id.tvButtonLiText)
        // A DOWN followed by an UP at the same point forms the touch the button reacts to.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
        }
        assertEquals(launcher, shadowOf(home).nextStartedActivity.component)
        // Exactly one launch entry, whose display text includes the launcher's label.
        val launched = LogManager.readLogFile(context).logEntries.single { it.logEntryType == LogEntryType.ALTERNATIVE_HOMESCREEN_LAUNCHED }
        assertTrue(launched.toDisplayString(context).contains("Simple"))

        tap(menu, context.getString(R.string.offcanvas_menu_item_title_wallpaper))
        val chooser = shadowOf(home).nextStartedActivity
        // The wallpaper item starts a chooser that wraps an ACTION_SET_WALLPAPER intent.
        assertEquals(Intent.ACTION_SET_WALLPAPER, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        // After the resume, the window shows the wallpaper behind a transparent decor view.
        controller.pause().resume()
        assertTrue(home.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER != 0)
        assertEquals(Color.TRANSPARENT, (home.window.decorView.background as ColorDrawable).color)

        tap(menu, context.getString(R.string.offcanvas_menu_item_title_system_settings))
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).nextStartedActivity.action)
        assertEquals(1, loggedCount(context, LogEntryType.SYSTEM_SETTINGS_OPENED))

        // The content view's first child is the DrawerLayout that holds the menu at the end edge.
        val drawer = home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DrawerLayout
        drawer.openDrawer(Gravity.END, false)
        // Back closes the open drawer instead of finishing the activity.
        home.onBackPressed()
        // Robolectric draws no frames: the drawer's slide is stepped here as drawing would.
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.END) }
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        assertFalse(home.isFinishing)
        // The menu's title closes it too.
        drawer.openDrawer(Gravity.END, false)
        home.findViewById<View>(R.id.itemsTitle).performClick()
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.END) }
        assertFalse(drawer.isDrawerOpen(Gravity.END))
    }

    /** A password row reused for another field leaves the first field's entry as it was. */
    @Test
    fun reusedPasswordRowKeepsEachFieldsEntry() {
        val first = PasswordTextField("a", "1234")
        // The first field holds an entry, and the second field has none.
        val adapter = ItemAdapter(context).apply { items += listOf(first, PasswordTextField("b")) }
        val parent = FrameLayout(context)
        // Position 1 is built from position 0's view as convertView, so rebinding must not write
        // the second field's empty entry into the first.
        adapter.getView(1, adapter.getView(0, null, parent), parent)
        assertEquals("1234", first.password)
    }
}

