package com.teltatra.easyhome.configuration

import app.analytics.LogEntry
import app.analytics.LogManager
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.teltatra.easyhome.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import timber.log.Timber
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import app.text.getSettingsString

/**
 * a small information holder containing the settings action of a quick setting and how it is offered
 */
@Root(name = "quick-setting", strict = false)
data class QuickSetting constructor(
        @field:Element(name = "setting-action")
        var settingAction: String = "",
        @field:Element(name = "type")
        var type: QuickSetting.Type? = null) {

  companion object {

    /**
     * Uses the settings app's own title for the action when it can be read, otherwise the bundled
     * title. Unknown actions also take the fallback path, which gives the action itself.
     */
    fun getSettingTitle(context: Context, settingAction: String): String {
      return try {
        val settingName = when(settingAction) {
          Settings.ACTION_DATE_SETTINGS -> "date_and_time_settings_title"
          Settings.ACTION_WIFI_SETTINGS -> "wifi_settings_title"
          Settings.ACTION_DATA_ROAMING_SETTINGS -> "cellular_data_title"
          Settings.ACTION_LOCATION_SOURCE_SETTINGS -> "location_settings_title"
          else -> throw PackageManager.NameNotFoundException()
        }
        // A null from the settings app is treated like a missing resource, so both cases share the
        // same fallback.
        context.getSettingsString(settingName) ?: throw PackageManager.NameNotFoundException()
      } catch (exception: PackageManager.NameNotFoundException) {
        Timber.w(exception, "Could not read title of setting from the settings app")
        return context.getString(when(settingAction) {
          Settings.ACTION_DATE_SETTINGS -> R.string.quick_setting_title_date_settings
          Settings.ACTION_WIFI_SETTINGS -> R.string.quick_setting_title_wifi_settings
          Settings.ACTION_DATA_ROAMING_SETTINGS -> R.string.quick_setting_title_data_roaming_settings
          Settings.ACTION_LOCATION_SOURCE_SETTINGS -> R.string.quick_setting_title_location_settings
          // An unknown action has no bundled title, so the action itself is shown.
          else -> return settingAction
        })
      }
    }

    fun setAvailableQuickSettings(context: Context, vararg quickSettings: QuickSetting) {
      val configuration = Configuration.getConfiguration(context)
      // The wifi entry is removed before saving, so it is never stored as available. This matches
      // isQuickSettingAvailable.
      configuration.availableQuickSettings = quickSettings.toList().filterNot { it.settingAction == Settings.ACTION_WIFI_SETTINGS }
      Configuration.setConfiguration(context, configuration)
    }

  }

  enum class Type {
    LINK_TO_SETTING,
    TOGGLE_SETTING
  }

  /**
   * Returns a check whether the setting can be offered.
   * The wifi quick setting is never available, data roaming only if a SIM card is present.
   */
  val isQuickSettingAvailable: (Context) -> Boolean
    get() = when(settingAction){
      // Any SIM state other than absent counts here, including locked or not yet ready.
      Settings.ACTION_DATA_ROAMING_SETTINGS -> { context: Context ->
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT
      }
      Settings.ACTION_WIFI_SETTINGS -> { _: Context -> false }
      else -> { _: Context -> true }
    }

  /**
   * if isSettingEnabled is null, then there is no toggle for this setting (i.e. it can only be modified by opening a settings page)
   * else, the returned function can be checked to find out if the setting is enabled
   */
  val isSettingEnabled: ((Context) -> Boolean)?
    get() = when(settingAction) {
      Settings.ACTION_LOCATION_SOURCE_SETTINGS -> { context: Context ->
        var mode = Settings.Secure.LOCATION_MODE_OFF
        // If the LOCATION_MODE entry is missing, mode stays OFF and the setting reads as disabled.
        try {
          mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
        } catch (e: Settings.SettingNotFoundException) {
        }

        mode != Settings.Secure.LOCATION_MODE_OFF
      }
      Settings.ACTION_DATA_ROAMING_SETTINGS -> { context: Context ->
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Unlike the availability check, this requires a ready SIM, so a locked SIM reads as
        // disabled.
        val isSimReady = telephonyManager.simState == TelephonyManager.SIM_STATE_READY
        // An unset "mobile_data" entry defaults to 1, so a ready SIM alone reads as enabled.
        isSimReady && Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1
      }
      Settings.ACTION_WIFI_SETTINGS -> { _: Context -> false }
      else -> null
    }

  fun openLinkToSetting(context: Context) {
    LogManager.logEvent(context, LogEntry.LogEntryType.QUICK_SETTING_LINK_USED, settingAction)
    context.startActivity(Intent(settingAction))
  }

  /**
   * registers onChangeOccurred to be invoked when the setting changes
   * returns a function that removes the listener again, or null if changes of this setting cannot be observed
   */
  fun setOnChangeHasOccurred(context: Context, onChangeOccurred: () -> Unit): (() -> Unit)? {
    // The caller must invoke the returned function to stop listening. Until then the listener or
    // receiver stays registered.
    return when(settingAction) {
      Settings.ACTION_DATA_ROAMING_SETTINGS -> {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val phoneStateListener = object : PhoneStateListener() {
          override fun onDataConnectionStateChanged(state: Int) {
            onChangeOccurred()
          }
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
        // LISTEN_NONE detaches the same listener instance registered above.
        return { telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE) }
      }
      Settings.ACTION_LOCATION_SOURCE_SETTINGS ->
        registerSettingBroadcastReceiver(context, LocationManager.PROVIDERS_CHANGED_ACTION, onChangeOccurred)
      else -> null
    }
  }

  private fun registerSettingBroadcastReceiver(context: Context, intentFilterAction: String, onChangeOccurred: () -> Unit): () -> Unit {
    val broadcastReceiver = object: BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent?) {
        onChangeOccurred()
      }
    }
    context.registerReceiver(broadcastReceiver, IntentFilter(intentFilterAction))
    // Call this only once: unregistering a receiver that is no longer registered throws
    // IllegalArgumentException.
    return { context.unregisterReceiver(broadcastReceiver) }
  }

  fun setSettingTo(context: Context, enabled: Boolean) {
    when(settingAction) {
      // Enabling goes through the location settings check. Disabling only opens the settings page.
      Settings.ACTION_LOCATION_SOURCE_SETTINGS -> {
        if (enabled) {
          val settingsClient = LocationServices.getSettingsClient(context)
          val locationSettings = LocationSettingsRequest.Builder().also {builder ->
            builder.addLocationRequest(LocationRequest().also { it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY })
            builder.setAlwaysShow(false)
          }.build()

          // Success and status codes other than RESOLUTION_REQUIRED do nothing.
          settingsClient.checkLocationSettings(locationSettings).addOnCompleteListener { task -> try {
            task.getResult(ApiException::class.java)
          } catch (exception: ApiException) {
            when (exception.statusCode) {
              CommonStatusCodes.RESOLUTION_REQUIRED -> {
                try {
                  // The dialog needs context to be an Activity. Any failure here, including a
                  // non-Activity context, is swallowed.
                  val resolvable = exception as ResolvableApiException
                  // Show the dialog by calling startResolutionForResult().
                  resolvable.startResolutionForResult(context as Activity, 0)
                } catch (e: Exception) {
                  // Ignored.
                }
              }
            }
          }
          }
        } else {
          context.startActivity(Intent(settingAction))
        }
      }
      // Both values of enabled just open the roaming settings page.
      Settings.ACTION_DATA_ROAMING_SETTINGS -> {
        context.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
      }
      Settings.ACTION_WIFI_SETTINGS -> {
        // No action for wifi
      }
    }
  }

  override fun toString(): String {
    return "QuickSetting(settingAction=$settingAction, type=$type)"
  }
}
