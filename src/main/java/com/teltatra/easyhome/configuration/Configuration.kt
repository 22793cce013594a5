/*
 * Keeps the launcher's home-screen setup (apps, widgets, shortcuts, menu sections, quick settings,
 * password and related settings) in an XML file that Simple XML's Persister reads and writes, plus
 * a second file for edits in progress. The companion object converts between the stored entries
 * and HomescreenListItem values. storeAppsAndWidgetsAndShortcuts splits one ordered list into
 * position-tagged App, Widget and Shortcut lists, and getAppsAndWidgetsAndShortcuts merges them
 * back by position and matches each against what is installed. Changes follow getConfiguration,
 * edit fields, setConfiguration. Small flags and strings live in the default shared preferences,
 * not in the XML.
 */
package com.teltatra.easyhome.configuration

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import app.homescreen.HomescreenListItem
import app.text.editPreferences
import app.text.getDefaultPreferences
import com.teltatra.easyhome.callforwarding.CallForwardingWidget
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.ElementException
import org.simpleframework.xml.core.Persister
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import timber.log.Timber

/**
 * Data class that simplifies import of configurations, which
 * stores the configuration in basically the field/file
 * structure it is imported from (a lot of type definitions)
 * and offers an interface to convert the configuration into
 * the properly resolved/instantiated values and to deal with
 * structural changes in the configuration file format.
 */
@Root(name = "configuration", strict = false)
data class Configuration(
  @field:ElementList(name = "available-apps", required = false)
  var availableApps: List<App>? = null,

  @field:ElementList(name = "available-widgets", required = false)
  var availableWidgets: List<Widget>? = null,

  @field:ElementList(name = "available-sections", required = false)
  var availableSections: List<MenuSection>? = null,

  @field:ElementList(name = "shortcuts", required = false)
  var shortcuts: List<Shortcut>? = null,

  @field:Element(name = "show-gnu", required = false)
  var showGNU: Boolean? = true,

  @field:Element(name = "password", required = false)
  var password: String? = null,

  @field:Element(name = "master-password", required = false)
  var masterPassword: String? = null,

  @field:Element(name = "call-forwarding", required = false)
  var callForwarding: CallForwarding? = null,

  @field:ElementList(name = "available-quick-settings", required = false)
  var availableQuickSettings: List<QuickSetting>? = null,

  @field:Element(name = "alternative-launcher", required = false)
  var alternativeLauncher: AlternativeLauncher? = null,

  @field:Element(name = "branding", required = false)
  var branding: Branding? = null
) {

  companion object {

    /**
     * Pairs every prefix with every suffix, prefixes in the outer loop, giving 4 × 3 = 12 names;
     * for example "socis." with "dev" gives "de.norlania.f3.de.socis.dev".
     */
    private fun norlaniaPackageNames(): List<String> {
      val prefixes = listOf("", "socis.", "pucis.", "bthg.")
      val suffixes = listOf("full", "edi", "dev")
      return prefixes.flatMap { pre -> suffixes.map { "de.norlania.f3.de.$pre$it" } }
    }

    /**
     * Both files sit in the app's private files directory, built as filesDir path + separator +
     * file name.
     */
    private fun getConfigurationFile(context: Context) =
      File(context.filesDir.path + File.separator + CONFIGURATION)

    private fun getTemporaryConfigurationForEditingFile(context: Context) =
      File(context.filesDir.path + File.separator + TEMPORARY_CONFIGURATION_FOR_EDITING)

    /**
     * Declared as a replaceable function value rather than a method, so reassigning it changes the
     * check for every caller; it is true when at least one of the 12 generated package names is
     * installed.
     */
    var isNorlaniaInstalled: (Context) -> Boolean = { context -> installedNorlaniaVariants(context).isNotEmpty() }

    /**
     * Reads the whole configuration, so a read failure in getConfiguration propagates here; only
     * the password field changes before the write.
     */
    fun removePassword(context: Context) =
      getConfiguration(context).let { configuration ->
        configuration.password = null
        setConfiguration(context, configuration)
      }

    /**
     * A null package name gives false without asking the package manager; getPackageGids throws
     * NameNotFoundException for a package that is not installed.
     */
    private fun isAppInstalled(context: Context, packageName: String?): Boolean =
      packageName?.let {
        try {
          context.packageManager.getPackageGids(it)
          true
        } catch (e: RuntimeException) {
          // Any other runtime failure is logged and treated as not installed rather than passed to
          // the caller.
          Timber.e(e, "Exception on isAppInstalled($packageName)")
          false
        } catch (e: PackageManager.NameNotFoundException) {
          false
        }
      } ?: false

    /**
     * Removes the leftover keys after the transfer steps in initializeConfigurationIfNecessary.
     */
    private fun removeAllRemainingEasyHome1SharedPreferences(context: Context) =
      context.editPreferences {
        listOf("CHOOSE_APPS", "SYSTEM_SETTINGS", "ABOUT").forEach { remove(it) }
      }

    /**
     * configFile picks the target: CONFIGURATION writes the main file, and any other value writes
     * the temporary editing file. The default configuration argument is read from the same file it
     * will be written back to.
     */
    fun storeAppsAndWidgetsAndShortcuts(
      context: Context,
      appsAndWidgetListItems: List<HomescreenListItem>,
      configFile: String = CONFIGURATION,
      configuration: Configuration =
        if (configFile == CONFIGURATION) getConfiguration(context) else getTemporaryConfigurationForEditing(context)
    ) {
      // The position is the index in the incoming list, shared across all three kinds, so their
      // relative order survives the split. For example [app, widget, app] gives App 0, Widget 1,
      // App 2.
      val configurationComponents: List<Positionable> =
        appsAndWidgetListItems
          .mapIndexed { position, item ->
            when (item) {
              is HomescreenListItem.AppItem -> App(item.activityName, item.packageName, position)
              is HomescreenListItem.WidgetItem -> Widget(item.appWidgetProviderClassName, position)
              is HomescreenListItem.ShortcutItem -> Shortcut(item.name, item.shortcutInfoId, position)
            }
          }
      // The three lists are replaced whole, so entries missing from the input are dropped.
      // Password, sections and other fields are written back unchanged.
      configuration.availableApps = configurationComponents.filterIsInstance<App>()
      configuration.availableWidgets = configurationComponents.filterIsInstance<Widget>()
      configuration.shortcuts = configurationComponents.filterIsInstance<Shortcut>()
      if (configFile == CONFIGURATION) {
        setConfiguration(context, configuration)
      } else {
        setTemporaryConfigurationForEditing(context, configuration)
      }
    }

    /**
     * Passing a configuration saves that object's other fields along with the password; the
     * default reads the main file first.
     */
    fun storePassword(context: Context, password: String, configuration: Configuration = getConfiguration(context)) {
      configuration.password = password
      setConfiguration(context, configuration)
    }

    /**
     * Runs only when USE_ALTERNATIVE_HOMESCREEN is true. The stored value must unflatten to a
     * package/class component name.
     */
    private fun transferAlternativeLauncherFromEasyHome1(context: Context) {
      if (context.getDefaultPreferences().getBoolean("USE_ALTERNATIVE_HOMESCREEN", false)) {
        context.getDefaultPreferences().getString("ALTERNATIVE_HOMESCREEN", null)?.let { altHomescreenValue ->
          ComponentName.unflattenFromString(altHomescreenValue)?.let { cn: ComponentName ->
            val ignoredPackages = listOf("com.android.settings", context.packageName)
            // Settings and this app itself are never stored as the alternative launcher.
            // A launcher that has since been uninstalled is not transferred.
            if (cn.packageName !in ignoredPackages) try {
              // The label comes from the installed application's info. A package that is not found
              // throws NameNotFoundException, which the empty catch turns into no transfer.
              AlternativeLauncher.storeAlternativeLauncher(
                context,
                AlternativeLauncher(
                  cn.packageName,
                  cn.className,
                  context.packageManager.getApplicationInfo(cn.packageName, 0).loadLabel(context.packageManager).toString()
                )
              )
            } catch (e: PackageManager.NameNotFoundException) {
            }
          }
        }
      }
      // Both keys are removed whatever happened above, so the transfer is tried at most once.
      context.editPreferences {
        remove("USE_ALTERNATIVE_HOMESCREEN")
        remove("ALTERNATIVE_HOMESCREEN")
      }
    }

    /**
     * Without an "app_list" file this returns with nothing changed, and flags and files stay as
     * they are.
     */
    private fun transferAppsAndWidgetsFromEasyHome1(context: Context) {
      val appListFile = try {
        context.openFileInput("app_list")
      } catch (e: FileNotFoundException) {
        Timber.w(e, "EasyHome 1 configuration file could not be found.")
        return
      }
      val reader = BufferedReader(InputStreamReader(appListFile))

      val sb = StringBuilder()
      // The file is read line by line, and each line gets its newline back before JSON parsing.
      var line: String? = reader.readLine()
      while (line != null) {
        sb.append(line + '\n')
        line = reader.readLine()
      }

      reader.close()

      val appListJsonString = sb.toString()

      // If the top-level value is not a JSON object, apps is null and nothing is stored. A missing
      // "appList" key makes org.json's getJSONArray throw.
      val appListJsonFile = JSONTokener(appListJsonString).nextValue() as? JSONObject
      val apps = appListJsonFile?.getJSONArray("appList")?.let { jsonArray: JSONArray ->
        (0 until jsonArray.length()).map { i -> jsonArray.getJSONObject(i) }
      }

      val appsToStore: MutableList<App> = mutableListOf()
      val widgetsToStore: MutableList<Widget> = mutableListOf()
      // Positions only advance for entries that are actually transferred
      var position = 0
      apps?.let { list: List<JSONObject> ->
        list.forEach { json ->
          when (json.getString("type")) {
            "launcher" ->
              ComponentName.unflattenFromString(json.getString("component"))?.let { component: ComponentName ->
                if (appsToStore.none { it.activityName == component.className && it.packageName == component.packageName }) {
                  if (component.className != "com.teltatra.easyhome.EasyHome") {
                    appsToStore.add(App(component.className, component.packageName, position))
                    position++
                  }
                }
              }
            "widget" -> {
              // The stored widget id is resolved through AppWidgetManager to find its provider
              // class.
              val widgetManager = AppWidgetManager.getInstance(context)
              val widgetInfo = widgetManager.getAppWidgetInfo(json.getInt("id"))
              // A widget that is no longer bound, or whose provider is gone, is skipped.
              val className = widgetInfo?.provider?.className ?: return@forEach
              // Only this one provider class is kept, and at most once; other widget entries are
              // ignored.
              if (className == "com.teltatra.routecall.AppStateWidget") {
                if (widgetsToStore.asSequence().map(Widget::providerClassName).none { it == className }) {
                  widgetsToStore.add(Widget(className, position))
                  position++
                }
              }
            }
            else -> {
            }
          }
        }
      }

      // Only a non-empty result counts as a transfer. Clearing the initialization flag and marking
      // the default configuration as loaded undoes the flag set just before this in
      // initializeConfigurationIfNecessary.
      if (appsToStore.isNotEmpty() || widgetsToStore.isNotEmpty()) {
        setShouldPerformInitialization(context, false)
        setWasTheDefaultConfigurationLoadedAlready(context, true)
        val configuration = getConfiguration(context)
        configuration.availableApps = appsToStore
        // The found widget is stored as CallForwardingWidget at the same position; without it,
        // availableWidgets keeps whatever getConfiguration returned.
        widgetsToStore.find { it.providerClassName == "com.teltatra.routecall.AppStateWidget" }?.let { appStateWidget ->
          configuration.availableWidgets = mutableListOf(Widget(CallForwardingWidget::class.java.name, appStateWidget.position))
        }
        setConfiguration(context, configuration)
        // The source file is deleted only after a successful write, so an empty or failed transfer
        // leaves it in place.
        context.deleteFile("app_list")
      }
    }

    /**
     * A blank stored password is ignored, but both keys are still removed below.
     */
    private fun transferPasswordFromEasyHome1(context: Context) {
      if (context.getDefaultPreferences().getBoolean("USE_PASSWORD", false)) {
        context.getDefaultPreferences().getString("PASSWORD", null)?.let { password: String ->
          if (password.isNotBlank()) {
            // storePassword writes the file; the configuration is then read again so the section
            // changes apply to the saved state.
            storePassword(context, password)
            val configuration = getConfiguration(context)
            // Sections exist here only because initializeConfigurationIfNecessary stores them
            // before calling this; each menu item of the listed types gets locked = true.
            configuration.availableSections?.forEach { section ->
              section.availableMenus?.filter {
                it.type in listOf(
                  MenuItem.Type.ALTERNATIVE_HOME_BUTTON, MenuItem.Type.MANAGE_APP_LIST, MenuItem.Type.ALTERNATIVE_HOME, MenuItem.Type.SYSTEM_SETTINGS, MenuItem.Type.PASSWORD, MenuItem.Type.DEFAULT_CONFIG
                )
              }?.forEach {
                it.locked = true
              }
            }
            setConfiguration(context, configuration)
          }
        }
      }
      context.editPreferences {
        remove("USE_PASSWORD")
        remove("PASSWORD")
      }
    }

    /**
     * Returns null when App.getInstalledApps gives null, and an empty list for an empty
     * configuration without querying installed packages. Entries that cannot be resolved are left
     * out.
     */
    fun getAppsAndWidgetsAndShortcuts(
      context: Context,
      configuration: Configuration = getConfiguration(context),
      onAppIsNotInstalled: ((Int, Int) -> Unit)? = null
    ): List<HomescreenListItem>? {
      val configurationComponents: List<Positionable> =
        (configuration.availableApps ?: emptyList<Positionable>()) +
        (configuration.availableWidgets ?: emptyList<Positionable>()) +
        (configuration.shortcuts ?: emptyList<Positionable>())

      // Sorting merges the three lists back into one order; for example Apps at 0 and 2 and a
      // Widget at 1 give app, widget, app.
      val sortedConfigurationComponents = configurationComponents.sortedBy { it.position }

      return when {
        sortedConfigurationComponents.isEmpty() -> emptyList()
        else -> {
          val installedApps = App.getInstalledApps(context) ?: return null
          val widgetProviders: List<AppWidgetProviderInfo> = AppWidgetManager.getInstance(context).installedProviders
          sortedConfigurationComponents
            .map { component ->
              when (component) {
                is App -> {
                  val installedApp = installedApps.find {
                    it.name == component.activityName && it.packageName == component.packageName
                  }
                  // If the exact activity is missing, the first fallback that is installed is
                  // used, in the order listed.
                  val installedAppOrFallbackApp = installedApp ?: component.fallbackApps?.firstNotNullOfOrNull { fallbackApp ->
                    installedApps.find {
                      it.name == fallbackApp.activityName && it.packageName == fallbackApp.packageName
                    }
                  }
                  if (installedAppOrFallbackApp != null) {
                    HomescreenListItem.AppItem.fromActivityInfo(context, installedAppOrFallbackApp)
                  } else {
                    null
                  }
                }
                is Widget -> widgetProviders.find { it.provider.className == component.providerClassName }
                  ?.let { widgetProvider: AppWidgetProviderInfo ->
                    HomescreenListItem.WidgetItem.fromProviderInfo(context, widgetProvider)
                  }
                is Shortcut -> {
                  // A shortcut whose info cannot be found by id is dropped, like an app that is
                  // not installed.
                  val launcherApps = context.getSystemService(LauncherApps::class.java)
                  val shortcutInfo = Shortcut.getShortcutInfo(context, component.id)
                  if (shortcutInfo != null) {
                    val shortcutDrawable = launcherApps.getShortcutIconDrawable(shortcutInfo, 0)
                    HomescreenListItem.ShortcutItem.fromShortcutInfo(shortcutInfo, shortcutDrawable)
                  } else {
                    null
                  }
                }
                else -> null
              }
            }.filterNotNull().also { homescreenListItems ->
              if (onAppIsNotInstalled != null) {
                // Counts only apps and widgets, so missing shortcuts are never reported. For
                // example 5 stored apps and widgets with 4 resolved calls onAppIsNotInstalled(5,
                // 1).
                val missingCount = configurationComponents.count { it is App || it is Widget } -
                homescreenListItems.count { it is HomescreenListItem.AppItem || it is HomescreenListItem.WidgetItem }
                if (missingCount > 0) {
                  onAppIsNotInstalled(configurationComponents.count { it is App || it is Widget }, missingCount)
                }
              }
            }
        }
      }
    }

    /**
     * On a serialization error, the main file is deleted only when a default configuration URL is
     * set, and the exception is rethrown in both cases.
     */
    fun setConfiguration(context: Context, value: Configuration) =
      try {
        Persister().write(value, getConfigurationFile(context))
      } catch (e: ElementException) {
        Timber.e(e, "Could not write to the configuration file.")
        if (getDefaultConfigurationURL(context) != null) {
          getConfigurationFile(context).delete()
        }
        throw e
      }

    /**
     * A missing file yields a fresh Configuration (showGNU true, everything else null) without
     * writing it. Reading is non-strict, so unknown XML elements are ignored.
     */
    fun getConfiguration(context: Context): Configuration =
      if (getConfigurationFile(context).exists()) {
        try {
          Persister().read(Configuration::class.java, getConfigurationFile(context), false)
        } catch (e: Exception) {
          Timber.e(e, "Configuration file could not be read.")
          // As with writing, an unreadable file is deleted only when a default configuration URL
          // exists, and the error still reaches the caller.
          if (getDefaultConfigurationURL(context) != null) {
            getConfigurationFile(context).delete()
          }
          throw e
        }
      } else {
        Configuration()
      }

    fun getDefaultConfigurationURL(context: Context): String? =
      context.getDefaultPreferences().getString(DEFAULT_CONFIGURATION_URL_KEY, null)

    fun getDeviceGNU(context: Context): String? =
      context.getDefaultPreferences().getString(GNU, null)

    fun getShouldPerformInitialization(context: Context): Boolean =
      context.getDefaultPreferences().getBoolean(SHOULD_PERFORM_INITIALIZATION, false)

    fun getShowUserWallpaper(context: Context): Boolean =
      context.getDefaultPreferences().getBoolean(SHOW_USER_WALLPAPER, false)

    /**
     * Never throws: any read failure, a missing file included, is logged, the file is deleted and
     * an empty Configuration is returned.
     */
    fun getTemporaryConfigurationForEditing(context: Context): Configuration =
      try {
        Persister().read(Configuration::class.java, getTemporaryConfigurationForEditingFile(context))
      } catch (e: Exception) {
        Timber.e(e, "Temporary configuration file could not be read.")
        getTemporaryConfigurationForEditingFile(context).delete()
        Configuration()
      }

    fun getWasTheDefaultConfigurationLoadedAlready(context: Context): Boolean =
      context.getDefaultPreferences().getBoolean(WAS_THE_DEFAULT_CONFIGURATION_LOADED_ALREADY, false)

    /**
     * Does nothing once the main file exists. The order matters: sections and quick settings are
     * stored first so the password transfer can lock menu items, and the initialization flag is
     * set true before the app transfer, which may set it back to false.
     */
    fun initializeConfigurationIfNecessary(context: Context) {
      if (!getConfigurationFile(context).exists()) {
        MenuSection.storeAvailableMenuSections(
          context,
          mutableListOf(
            MenuSection(
              MenuSection.Type.NONE,
              mutableListOf(MenuItem(MenuItem.Type.ALTERNATIVE_HOME_BUTTON))
            ),
            MenuSection(
              MenuSection.Type.SETTINGS,
              mutableListOf(
                MenuItem(MenuItem.Type.QUICK_SETTINGS),
                MenuItem(MenuItem.Type.MANAGE_APP_LIST),
                MenuItem(MenuItem.Type.WALLPAPER),
                MenuItem(MenuItem.Type.ALTERNATIVE_HOME),
                MenuItem(MenuItem.Type.SYSTEM_SETTINGS),
                MenuItem(MenuItem.Type.PASSWORD),
                MenuItem(MenuItem.Type.ABOUT)
              )
            ),
            MenuSection(
              MenuSection.Type.TECHNICAL,
              mutableListOf(
                MenuItem(MenuItem.Type.DEFAULT_CONFIG),
                MenuItem(MenuItem.Type.LOGFILE)
              )
            )
          )
        )
        QuickSetting.setAvailableQuickSettings(
          context,
          QuickSetting("android.settings.DATA_ROAMING_SETTINGS", QuickSetting.Type.TOGGLE_SETTING),
          QuickSetting("android.settings.LOCATION_SOURCE_SETTINGS", QuickSetting.Type.TOGGLE_SETTING),
          QuickSetting("android.settings.DATE_SETTINGS", QuickSetting.Type.LINK_TO_SETTING)
        )
        // The alternative launcher and the app list are cleared before the transfers fill them.
        AlternativeLauncher.removeAlternativeLauncher(context)
        App.removeAllApps(context)
        setShouldPerformInitialization(context, true)
        transferAppsAndWidgetsFromEasyHome1(context)
        transferPasswordFromEasyHome1(context)
        transferAlternativeLauncherFromEasyHome1(context)
        removeAllRemainingEasyHome1SharedPreferences(context)
      }
    }

    /**
     * Checks all 12 generated names and keeps the installed ones in generation order.
     */
    fun installedNorlaniaVariants(context: Context): List<String> = norlaniaPackageNames().filter { packageName ->
      isAppInstalled(context, packageName)
    }

    /**
     * Nothing is saved here; a successful result only goes to onResponse, and the caller decides
     * whether to store it.
     */
    fun loadDefaultConfigurationFromServer(
      context: Context,
      onResponse: (Configuration) -> Unit,
      onFailure: (Throwable?) -> Unit
    ) {
      val defaultConfigurationURL = getDefaultConfigurationURL(context)
      // A null or blank URL calls onFailure(null) at once, with no request made.
      if (!defaultConfigurationURL.isNullOrBlank()) {
        // The stored URL and the device GNU value ("n/a" when unset) are passed to
        // ConfigurationApi on a fixed base URL, and the response body is parsed as XML into a
        // Configuration.
        Retrofit.Builder()
          .baseUrl("https://drive.google.com/")
          .addConverterFactory(SimpleXmlConverterFactory.create())
          .build()
          .create(ConfigurationApi::class.java)
          .configuration(getDeviceGNU(context) ?: "n/a", defaultConfigurationURL)
          .enqueue(object : Callback<Configuration> {
            override fun onFailure(call: Call<Configuration>?, t: Throwable?) {
              onFailure(t)
            }

            override fun onResponse(call: Call<Configuration>?, response: Response<Configuration>?) {
              // A response without a body, such as an unsuccessful status, is reported as
              // onFailure(null), the same as a network failure with no throwable.
              response?.body()?.let {
                onResponse(it)
              } ?: onFailure(null)
            }
          })
      } else {
        onFailure(null)
      }
    }

    fun setDefaultConfigurationURL(context: Context, value: String?) =
      context.editPreferences {
        putString(DEFAULT_CONFIGURATION_URL_KEY, value)
      }

    fun setDeviceGNU(context: Context, value: String?) =
      context.editPreferences {
        putString(GNU, value)
      }

    fun setShouldPerformInitialization(context: Context, value: Boolean) =
      context.editPreferences {
        putBoolean(SHOULD_PERFORM_INITIALIZATION, value)
      }

    fun setShowUserWallpaper(context: Context, value: Boolean) =
      context.editPreferences {
        putBoolean(SHOW_USER_WALLPAPER, value)
      }

    /**
     * Unlike setConfiguration, a write failure is swallowed: it is logged and the temporary file
     * is deleted.
     */
    fun setTemporaryConfigurationForEditing(context: Context, value: Configuration) =
      try {
        Persister().write(value, getTemporaryConfigurationForEditingFile(context))
      } catch (e: Exception) {
        Timber.e(e, "Temporary configuration file could not be read.")
        getTemporaryConfigurationForEditingFile(context).delete()
      }

    fun setWasTheDefaultConfigurationLoadedAlready(context: Context, value: Boolean) =
      context.editPreferences {
        putBoolean(WAS_THE_DEFAULT_CONFIGURATION_LOADED_ALREADY, value)
      }

    /**
     * The new shortcut's position is the number of items that currently resolve, or 0 when
     * getAppsAndWidgetsAndShortcuts returns null; with 3 resolved items it gets position 3.
     */
    fun storeShortcut(context: Context, shortcut: HomescreenListItem.ShortcutItem) =
      getConfiguration(context).let { configuration ->
        val numberOfAppsAndWidgets = getAppsAndWidgetsAndShortcuts(context, configuration)?.size ?: 0
        val updatedShortcuts: MutableList<Shortcut> =
          configuration.shortcuts?.toMutableList() ?: mutableListOf()
        updatedShortcuts.add(Shortcut(shortcut.name, shortcut.shortcutInfoId, numberOfAppsAndWidgets))
        // Each stored shortcut is rebuilt with the same name, id and position before writing.
        configuration.shortcuts = updatedShortcuts.map { Shortcut(it.name, it.id, it.position) }
        setConfiguration(context, configuration)
      }

    const val CONFIGURATION = "configuration.xml"
    const val TEMPORARY_CONFIGURATION_FOR_EDITING = "temporary-configuration-for-editing.xml"

    /**
     * Keys in the default shared preferences; the XML configuration does not hold these values.
     */
    private const val DEFAULT_CONFIGURATION_URL_KEY = "DEFAULT_CONFIGURATION_URL_KEY"
    private const val GNU = "GNU"
    private const val SHOULD_PERFORM_INITIALIZATION = "SHOULD_PERFORM_INITIALIZATION"
    private const val SHOW_USER_WALLPAPER = "SHOW_USER_WALLPAPER"
    private const val WAS_THE_DEFAULT_CONFIGURATION_LOADED_ALREADY = "WAS_THE_DEFAULT_CONFIGURATION_LOADED_ALREADY"
  }
}
