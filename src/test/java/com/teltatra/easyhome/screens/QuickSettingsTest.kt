/*
 * Robolectric tests of the quick settings screen and of QuickSetting's rules. The first test
 * starts from the defaults that Configuration stores on first start and sets the SIM and location
 * state. It then builds QuickSettingsActivity and, through ListView.rows(), checks that rows
 * follow a location broadcast, that taps open system settings pages, and that loggedEvents shows
 * the install, the roaming turn-off and the link use in that order. The second test calls
 * QuickSetting directly to check which settings are stored and offered, and how their on state
 * comes from location mode, SIM state and the mobile_data global setting.
 */
package com.teltatra.easyhome.screens

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.telephony.TelephonyManager
import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.QuickSettingsActivity
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.QuickSetting
import de.norlania.lib.view.CheckableItemView
import de.norlania.lib.view.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.View

@RunWith(RobolectricTestRunner::class)
class QuickSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the shadow of the app's TelephonyManager afresh; setSimState
     * on it changes what the code under test reads.
     */
    private val telephony get() = shadowOf(context.getSystemService(TelephonyManager::class.java))

    @Test
    fun togglesAndLinkActOnTheirSettingsFollowChangesAndLog() {
        // The first start stores the default quick settings: data roaming and location toggles, date link.
        Configuration.initializeConfigurationIfNecessary(context)
        // A ready SIM makes roaming both offered and shown as on later in this test.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // setup() takes the activity through create, start and resume, so the list is built before
        // its rows are read.
        val controller = Robolectric.buildActivity(QuickSettingsActivity::class.java).setup()
        val activity = controller.get()
        val listView = activity.listView()
        val rows = listView.rows()
        // Two toggles and the date link.
        assertEquals(3, rows.size)
        // Titles come from getSettingTitle, so the lookup matches the row text whatever it
        // resolves to; index 0 is roaming, 1 is location.
        val titles = listOf(Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            .map { QuickSetting.getSettingTitle(context, it) }
        val location = rows.filterIsInstance<CheckableItemView>()
            .single { it.findViewById<android.widget.TextView>(R.id.valueText).text == titles[1] }
        assertEquals(2, rows.filterIsInstance<CheckableItemView>().size)
        assertTrue(location.isChecked)

        // Location is switched off elsewhere: the row follows when the providers change.
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        // rows() idles the main looper, so the broadcast reaches the screen before the check; the
        // row is looked up again at its earlier position.
        context.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        assertFalse((listView.rows()[rows.indexOf(location)] as CheckableItemView).isChecked)

        // Data roaming is on with a ready SIM; a tap turns it off through its settings page and logs it.
        val roaming = listView.rows().filterIsInstance<CheckableItemView>()
            .single { it.findViewById<android.widget.TextView>(R.id.valueText).text == titles[0] }
        assertTrue(roaming.isChecked)
        roaming.findViewById<View>(R.id.contentLayout).performClick()
        // nextStartedActivity removes the intent it returns, so the date link check below sees
        // only its own intent.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Only the page opened: the row shows roaming still on.
        assertTrue(listView.rows().filterIsInstance<CheckableItemView>()
            .single { it.findViewById<android.widget.TextView>(R.id.valueText).text == titles[0] }.isChecked)

        // The date link opens the date settings and logs the link.
        listView.rows().single { it is ListItem }.findViewById<View>(R.id.contentLayout).performClick()
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The location change from the broadcast logs nothing; only the install at first start,
        // the roaming tap and the link tap appear, in that order.
        assertEquals(
            listOf(LogEntryType.EASYHOME_INSTALLED, LogEntryType.QUICK_SETTING_TURNED_OFF, LogEntryType.QUICK_SETTING_LINK_USED),
            loggedEvents(context).map { it.first }
        )
        // The turn-off entry's text names the roaming setting.
        assertTrue(loggedEvents(context)[1].second.contains(titles[0]))
        controller.destroy()
    }

    @Test
    fun availabilityAndEnabledRules() {
        val roaming = QuickSetting(Settings.ACTION_DATA_ROAMING_SETTINGS, QuickSetting.Type.TOGGLE_SETTING)
        val location = QuickSetting(Settings.ACTION_LOCATION_SOURCE_SETTINGS, QuickSetting.Type.TOGGLE_SETTING)
        val wifi = QuickSetting(Settings.ACTION_WIFI_SETTINGS, QuickSetting.Type.TOGGLE_SETTING)
        val date = QuickSetting(Settings.ACTION_DATE_SETTINGS, QuickSetting.Type.LINK_TO_SETTING)
        // Wifi is never stored nor offered; a link has no on/off state.
        QuickSetting.setAvailableQuickSettings(context, roaming, wifi, location, date)
        // Wifi is dropped while the given order of the rest is kept.
        assertEquals(listOf(roaming, location, date), Configuration.getConfiguration(context).availableQuickSettings)
        assertFalse(wifi.isQuickSettingAvailable(context))
        // A link's isSettingEnabled is null; a toggle's is a function of the context, hence the !!
        // calls below.
        assertNull(date.isSettingEnabled)
        // An action without a bundled title is shown as itself.
        assertEquals(Settings.ACTION_SOUND_SETTINGS, QuickSetting.getSettingTitle(context, Settings.ACTION_SOUND_SETTINGS))
        // Location is on in any mode but off.
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY)
        assertTrue(location.isSettingEnabled!!(context))
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        assertFalse(location.isSettingEnabled!!(context))
        // Data roaming: offered with any SIM present, on only with a ready SIM and mobile data on.
        telephony.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        assertTrue(roaming.isQuickSettingAvailable(context))
        assertFalse(roaming.isSettingEnabled!!(context))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        assertTrue(roaming.isSettingEnabled!!(context))
        // With a ready SIM, roaming shows as on until the mobile_data global setting is 0.
        Settings.Global.putInt(context.contentResolver, "mobile_data", 0)
        assertFalse(roaming.isSettingEnabled!!(context))
        // Without a SIM the screen leaves it out.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(roaming.isQuickSettingAvailable(context))
        // A fresh screen built after the SIM is removed shows only location and date.
        val rows = Robolectric.buildActivity(QuickSettingsActivity::class.java).setup().get().listView().rows()
        assertEquals(2, rows.size)
    }
}
