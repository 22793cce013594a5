/*
 * Maps one configured app, read from XML, to its activity and package names, an optional position
 * and optional fallback apps. The companion queries the package manager for launchable activities
 * and compares them with the configured list. It also strips all apps from the stored
 * configuration and looks up a single activity. When the package manager fails, these lookups
 * return null rather than throw.
 */
package com.teltatra.easyhome.configuration

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import app.homescreen.HomescreenListItem.AppItem
import timber.log.Timber
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false makes the XML parser skip elements this class does not declare.
 */
@Root(name = "app", strict = false)
data class App(
    @field:Element(name = "activity-name")
    var activityName: String = "",
    @field:Element(name = "package-name")
    var packageName: String = "",
    @field:Element(name = "position", required = false)
    override var position: Int = 0,
    @field:ElementList(name = "fallback-apps", required = false)
    var fallbackApps: List<App>? = null
) : Positionable {
    companion object {
        /**
         * The launchable activities of all installed apps, or null when they cannot be read.
         */
        fun getInstalledApps(context: Context): List<ActivityInfo>? =
            try {
                val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                // Only activities that answer MAIN with LAUNCHER are returned, that is, apps shown
                // in an app drawer.
                context.packageManager.queryIntentActivities(launcherIntent, 0).map { it.activityInfo }
            } catch (e: RuntimeException) {
                Timber.e(e, "Installed apps could not be read.")
                null
            }

        /**
         * Installed launchable apps, other than this launcher, that the configuration does not hold
         * yet, or null when the installed apps cannot be read.
         */
        fun getAppsNotInConfiguration(context: Context, configuration: Configuration): List<AppItem>? {
            // A configuration without an app list is treated as empty, so then every other
            // installed app counts as not configured.
            val configuredApps = configuration.availableApps ?: emptyList()
            return getInstalledApps(context)
                ?.filter { info -> info.packageName != context.packageName && configuredApps.none { it.activityName == info.name && it.packageName == info.packageName } }
                ?.map { AppItem.fromActivityInfo(context, it) }
        }

        /**
         * Configured apps that are installed, in configuration order.
         */
        fun getApps(context: Context): List<AppItem>? =
            Configuration.getAppsAndWidgetsAndShortcuts(context)?.filterIsInstance<AppItem>()

        fun removeAllApps(context: Context) {
            val configuration = Configuration.getConfiguration(context)
            // Only the app list is replaced; every other configuration field is saved back
            // unchanged.
            configuration.availableApps = mutableListOf()
            Configuration.setConfiguration(context, configuration)
        }

        fun getActivityInfoFromActivityAndPackageName(context: Context, activityName: String, packageName: String): ActivityInfo? =
            try {
                context.packageManager.getActivityInfo(ComponentName(packageName, activityName), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // An uninstalled package or a missing activity gives null instead of an exception.
                null
            }
    }
}
