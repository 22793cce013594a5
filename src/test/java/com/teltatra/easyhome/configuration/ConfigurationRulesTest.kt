/*
 * Exercises Configuration's storage and derived views. A fully populated Configuration is written
 * to the configuration file and read back for equality. getAppsAndWidgetsAndShortcuts is checked
 * for ordering by position, fallback substitution and counting of missing items.
 * initializeConfigurationIfNecessary is checked for moving the legacy app_list file and preference
 * keys into a new configuration exactly once. Installed apps come from installApp and widgets from
 * the AppWidgetManager shadow, so each test sets up exactly what the package and widget managers
 * report.
 */
package com.teltatra.easyhome.configuration

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.preference.PreferenceManager
import com.teltatra.easyhome.callforwarding.CallForwardingWidget
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.teltatra.easyhome.installApp

/** The rules the screens rest on: configuration.xml round trip, order by position, EasyHome 1 migration. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The default shared preferences, where the legacy keys are planted before migration and
     * checked for removal after it.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun everyStoredClassIsWrittenAndReadBackEqual() {
        // Every field gets a non-default value, including nested fallback apps, locked and
        // unlocked menu items and a call forwarding target with a null name. A field lost on write
        // or read therefore breaks the equality check below.
        val configuration = Configuration(
            availableApps = mutableListOf(
                App("a.Main", "a", 2, mutableListOf(App("b.Main", "b"), App("c.Main", "c"))),
                App("d.Main", "d", 0)
            ),
            availableWidgets = mutableListOf(Widget("w.Provider", 1)),
            availableSections = mutableListOf(
                MenuSection(MenuSection.Type.NONE, mutableListOf(MenuItem(MenuItem.Type.ALTERNATIVE_HOME_BUTTON, true))),
                MenuSection(MenuSection.Type.TECHNICAL, mutableListOf(MenuItem(MenuItem.Type.LOGFILE), MenuItem(MenuItem.Type.DEFAULT_CONFIG, true)))
            ),
            shortcuts = mutableListOf(Shortcut("Note", "note-1", 3)),
            showGNU = false,
            password = "secret",
            masterPassword = "master",
            callForwarding = CallForwarding(CallForwardingTarget("Home", "+49301234"), true, CallForwardingTarget(null, "0170555"), false),
            availableQuickSettings = mutableListOf(
                QuickSetting("android.settings.DATE_SETTINGS", QuickSetting.Type.LINK_TO_SETTING),
                QuickSetting("android.settings.DATA_ROAMING_SETTINGS", QuickSetting.Type.TOGGLE_SETTING)
            ),
            alternativeLauncher = AlternativeLauncher("l", "l.Home", "Launcher"),
            branding = Branding("http://127.0.0.1/logo.png", false)
        )
        // The read-back comparison relies on the data classes' equals, so list order and nested
        // lists must survive the XML round trip too.
        Configuration.setConfiguration(context, configuration)
        assertTrue(File(context.filesDir, Configuration.CONFIGURATION).exists())
        assertEquals(configuration, Configuration.getConfiguration(context))
    }

    @Test
    fun itemsFollowTheirPositionsWithFallbackAppsAndMissingOnesCounted() {
        val phone = installApp(context, "Phone")
        val mail = installApp(context, "Mail")
        // A widget provider with a label, registered with the widget manager so the configured
        // widget resolves by its provider class name.
        val clock = AppWidgetProviderInfo().apply {
            provider = ComponentName("org.example.clock", "org.example.clock.ClockWidget")
            providerInfo = ActivityInfo().apply { packageName = provider.packageName; name = provider.className; nonLocalizedLabel = "Clock"; applicationInfo = ApplicationInfo() }
        }
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(clock)
        // Trace: lost at 0 is not installed and is dropped. gone at 1 is replaced by its first
        // installed fallback, Mail, because old is not installed either. The clock widget is at 2,
        // Phone at 3 and the shortcut at 4. The result is Mail, Clock, Phone.
        val configuration = Configuration(
            availableApps = mutableListOf(
                App(phone.className, phone.packageName, 3),
                App("org.example.gone.Main", "org.example.gone", 1, mutableListOf(App("org.example.old.Main", "org.example.old"), App(mail.className, mail.packageName))),
                App("org.example.lost.Main", "org.example.lost", 0)
            ),
            availableWidgets = mutableListOf(Widget(clock.provider.className, 2)),
            shortcuts = mutableListOf(Shortcut("Note", "note-1", 4))
        )
        // Filled by the callback with the number of configured entries and the number of those not
        // installed.
        var missing: Pair<Int, Int>? = null

        val items = Configuration.getAppsAndWidgetsAndShortcuts(context, configuration) { configured, notInstalled ->
            missing = configured to notInstalled
        }!!

        // The shortcut cannot be looked up (no shortcut host permission): left out, not counted as missing.
        assertEquals(listOf("Mail", "Clock", "Phone"), items.map { it.name })
        // Only lost counts as not installed; gone does not, because its fallback stood in for it.
        assertEquals(4 to 1, missing)
    }

    @Test
    fun easyHome1SettingsMoveIntoANewConfigurationOnly() {
        // The alternative launcher is installed so migration keeps it; the last test shows that an
        // uninstalled one is dropped.
        val alternative = installApp(context, "Other launcher", packageName = "org.example.launcher")
        val oldWidget = AppWidgetProviderInfo().apply { provider = ComponentName("com.teltatra.routecall", "com.teltatra.routecall.AppStateWidget") }
        // Widget id 7 is bound to the old provider, and migration turns it into a
        // CallForwardingWidget entry.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, oldWidget)
        fun launcher(component: String) = JSONObject().put("type", "launcher").put("component", component)
        // Legacy list: two activities of one package, this app's own home activity, another app
        // and the bound widget. The own activity is dropped and positions follow list order: 0, 1
        // and 2 for the apps, 3 for the widget.
        val appList = JSONObject().put("appList", JSONArray()
            .put(launcher("org.example.phone/org.example.phone.Main"))
            .put(launcher("org.example.phone/org.example.phone.Other"))
            .put(launcher("${context.packageName}/com.teltatra.easyhome.EasyHome"))
            .put(launcher("org.example.mail/org.example.mail.Main"))
            .put(JSONObject().put("type", "widget").put("id", 7)))
        context.openFileOutput("app_list", 0).use { it.write(appList.toString().toByteArray()) }
        // Legacy preferences: password enabled with a value, the alternative home screen as a
        // flattened component name, and the app chooser flag.
        preferences.edit().putBoolean("USE_PASSWORD", true).putString("PASSWORD", "1234")
            .putBoolean("USE_ALTERNATIVE_HOMESCREEN", true).putString("ALTERNATIVE_HOMESCREEN", alternative.flattenToString())
            .putBoolean("CHOOSE_APPS", true).commit()

        Configuration.initializeConfigurationIfNecessary(context)

        val configuration = Configuration.getConfiguration(context)
        assertEquals(listOf(App("org.example.phone.Main", "org.example.phone", 0), App("org.example.phone.Other", "org.example.phone", 1),
            App("org.example.mail.Main", "org.example.mail", 2)), configuration.availableApps)
        assertEquals(listOf(Widget(CallForwardingWidget::class.java.name, 3)), configuration.availableWidgets)
        assertEquals("1234", configuration.password)
        // With the legacy password enabled, exactly these menu item types come out locked and
        // every other item unlocked. The type name serves as the assertion message, so a failure
        // names the item.
        val lockable = setOf(MenuItem.Type.ALTERNATIVE_HOME_BUTTON, MenuItem.Type.MANAGE_APP_LIST, MenuItem.Type.ALTERNATIVE_HOME,
            MenuItem.Type.SYSTEM_SETTINGS, MenuItem.Type.PASSWORD, MenuItem.Type.DEFAULT_CONFIG)
        configuration.availableSections!!.flatMap { it.availableMenus!! }.forEach { assertEquals(it.type.name, it.type in lockable, it.locked) }
        assertEquals(AlternativeLauncher(alternative.packageName, alternative.className, "Other launcher"), configuration.alternativeLauncher)
        // All five legacy keys are gone, and so is the app_list file, so a later run finds nothing
        // to move.
        assertEquals(emptySet<String>(), preferences.all.keys.intersect(setOf("USE_PASSWORD", "PASSWORD", "USE_ALTERNATIVE_HOMESCREEN", "ALTERNATIVE_HOMESCREEN", "CHOOSE_APPS")))
        assertFalse(File(context.filesDir, "app_list").exists())
        // Migration also clears the initialization flag and marks the default configuration as
        // already loaded.
        assertFalse(Configuration.getShouldPerformInitialization(context))
        assertTrue(Configuration.getWasTheDefaultConfigurationLoadedAlready(context))

        // With a configuration file present, old data left behind is not taken over again.
        context.openFileOutput("app_list", 0).use { it.write(appList.toString().toByteArray()) }
        // A replanted file and a new password are ignored: the configuration stays equal and
        // app_list is not deleted. Migration therefore only happens while no configuration file
        // exists.
        preferences.edit().putBoolean("USE_PASSWORD", true).putString("PASSWORD", "9999").commit()
        Configuration.initializeConfigurationIfNecessary(context)
        assertEquals(configuration, Configuration.getConfiguration(context))
        assertTrue(File(context.filesDir, "app_list").exists())
    }

    @Test
    fun easyHome1UninstalledLauncherAndUnboundWidgetAreSkipped() {
        // Widget id 9 is bound to nothing and is skipped, so it takes no position and the app that
        // follows gets position 0. The app component uses the short form, which is expanded
        // against its package.
        val appList = JSONObject().put("appList", JSONArray().put(JSONObject().put("type", "widget").put("id", 9))
            .put(JSONObject().put("type", "launcher").put("component", "org.example.phone/.Main")))
        context.openFileOutput("app_list", 0).use { it.write(appList.toString().toByteArray()) }
        // The alternative home screen names a package that is not installed.
        preferences.edit().putBoolean("USE_ALTERNATIVE_HOMESCREEN", true).putString("ALTERNATIVE_HOMESCREEN", "org.example.gone/.Home").commit()

        Configuration.initializeConfigurationIfNecessary(context)

        // The app entry is kept although its package is not installed, while the uninstalled
        // alternative launcher becomes null and its preference is still removed.
        assertEquals(listOf(App("org.example.phone.Main", "org.example.phone", 0)), Configuration.getConfiguration(context).availableApps)
        assertEquals(null, Configuration.getConfiguration(context).alternativeLauncher)
        assertFalse(preferences.contains("ALTERNATIVE_HOMESCREEN"))
    }
}
