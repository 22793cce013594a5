/*
 * Converts between widget entries in the XML configuration and home-screen WidgetItem objects.
 * getWidgets matches the configured entries against installed providers by class name, and
 * storeWidgets replaces the stored list in either the saved configuration or the temporary editing
 * copy.
 */
package com.teltatra.easyhome.configuration

import android.appwidget.AppWidgetManager
import android.content.Context
import app.homescreen.HomescreenListItem.WidgetItem
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "widget", strict = false)
data class Widget(
    @field:Element(name = "provider-class-name")
    var providerClassName: String = "",
    @field:Element(name = "position")
    override var position: Int = 0
): Positionable {
    companion object {
        fun getWidgets(context: Context, configuration: Configuration = Configuration.getConfiguration(context)): List<WidgetItem> {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val installedProviders = appWidgetManager.installedProviders

            // A null widget list gives an empty result. Entries whose provider class is not among
            // the installed providers are dropped, so the result can be shorter than the
            // configured list.
            return configuration.availableWidgets?.mapNotNull {
                installedProviders.find { providerInfo -> providerInfo.provider.className == it.providerClassName }
                    ?.let { providerInfo -> WidgetItem.fromProviderInfo(context, providerInfo) }
            } ?: emptyList()
        }

        fun removeAllWidgets(context: Context) {
            storeWidgets(context, emptyList())
        }

        fun storeWidgets(context: Context, widgets: List<WidgetItem>, configurationFile: String = "configuration.xml") {
            // Every stored entry gets position Int.MAX_VALUE, whatever its place in the list.
            val widgetList = widgets.map { Widget(it.appWidgetProviderClassName, Int.MAX_VALUE) }

            // Only the exact default file name writes to the saved configuration; any other value
            // writes to the temporary editing copy.
            when (configurationFile) {
                "configuration.xml" -> {
                    val configuration = Configuration.getConfiguration(context)
                    configuration.availableWidgets = widgetList
                    Configuration.setConfiguration(context, configuration)
                }
                else -> {
                    val tempConf = Configuration.getTemporaryConfigurationForEditing(context)
                    tempConf.availableWidgets = widgetList
                    Configuration.setTemporaryConfigurationForEditing(context, tempConf)
                }
            }
        }
    }
}
