/*
 * Represents one logged event as a type, optional text details and a millisecond timestamp, with
 * each property mapped to an XML element by Simple XML. The @field and @param pairs let the
 * Persister both write the fields and rebuild the immutable data class through its constructor, so
 * each pair's names must stay identical. toDisplayString picks a string resource for the type and,
 * for types that carry details, fills it from the info strings. formatWithArgs gets the whole
 * list, while quick-setting types resolve only the first info through QuickSetting.getSettingTitle
 * and pass that title to formatSingle.
 */
package app.analytics

import android.content.Context
import app.text.formatSingle
import app.text.formatWithArgs
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.QuickSetting
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList

/**
 * infos is marked not required, so an entry read back from XML without an infos element arrives
 * with infos as null.
 */
data class LogEntry(
    @field:Element(name = "log-entry-type", required = true) @param:Element(name = "log-entry-type", required = true)
    val logEntryType: LogEntryType,
    @field:ElementList(name = "infos", required = false) @param:ElementList(name = "infos", required = false)
    private val infos: MutableList<String>?,
    @field:Element(name = "timestamp", required = true) @param:Element(name = "timestamp", required = true)
    val timestamp: Long
) {
    /**
     * The when has no else branch, so adding a constant to LogEntryType fails to compile until a
     * display text is chosen here.
     */
    fun toDisplayString(context: Context): String {
        // A null infos list becomes a single empty string, so the first() calls below still find
        // an element and formatWithArgs receives one argument.
        val infoList = infos ?: listOf("")
        return when (logEntryType) {
            // EasyHome
            LogEntryType.EASYHOME_INSTALLED -> context.getString(R.string.lw_info_easyhome_installed)
            LogEntryType.EASYHOME_USED -> context.getString(R.string.lw_info_easyhome_used)
            LogEntryType.EASYHOME_SET_AS_DEFAULT_LAUNCHER -> context.getString(R.string.lw_info_easyhome_default_launcher_set)
            LogEntryType.EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER -> context.getString(R.string.lw_info_easyhome_default_launcher_removed)
            LogEntryType.DEFAULT_CONFIGURATION_LOADED -> context.getString(R.string.lw_info_default_config_load)
            LogEntryType.DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED -> context.getString(R.string.lw_info_default_config_load_failed)
            // The infos reach formatWithArgs in the same order they were passed to
            // LogManager.logEvent, so that order must match the placeholders in the resource.
            LogEntryType.DEFAULT_CONFIGURATION_APPS_NOT_INSTALLED -> context.getString(R.string.lw_info_default_config_apps_not_installed).formatWithArgs(infoList)
            LogEntryType.APP_WAS_LAUNCHED_OUTSIDE_OF_EASYHOME -> context.getString(R.string.lw_info_app_was_opened_outside_easyhome).formatWithArgs(infoList)
            LogEntryType.APP_INSTALLED -> context.getString(R.string.lw_info_app_installed).formatWithArgs(infoList)
            LogEntryType.APP_UNINSTALLED -> context.getString(R.string.lw_info_app_uninstalled).formatWithArgs(infoList)
            LogEntryType.APP_OR_WIDGET_ADDED -> context.getString(R.string.lw_info_app_or_widget_added).formatWithArgs(infoList)
            LogEntryType.APP_OR_WIDGET_REMOVED -> context.getString(R.string.lw_info_app_or_widget_removed).formatWithArgs(infoList)
            // For quick settings the first info is treated as a setting key and turned into its
            // localised title; any further infos are ignored.
            LogEntryType.QUICK_SETTING_LINK_USED -> context.getString(R.string.lw_info_quick_setting_link_used).formatSingle(QuickSetting.getSettingTitle(context, infoList.first()))
            LogEntryType.QUICK_SETTING_TURNED_ON -> context.getString(R.string.lw_info_quick_setting_turned_on).formatSingle(QuickSetting.getSettingTitle(context, infoList.first()))
            LogEntryType.QUICK_SETTING_TURNED_OFF -> context.getString(R.string.lw_info_quick_setting_turned_off).formatSingle(QuickSetting.getSettingTitle(context, infoList.first()))
            LogEntryType.ALTERNATIVE_HOMESCREEN_SET -> context.getString(R.string.lw_info_alternative_homescreen_set).formatWithArgs(infoList)
            LogEntryType.ALTERNATIVE_HOMESCREEN_ACTIVATED -> context.getString(R.string.lw_info_alternative_homescreen_activated)
            LogEntryType.ALTERNATIVE_HOMESCREEN_DEACTIVATED -> context.getString(R.string.lw_info_alternative_homescreen_deactivated)
            LogEntryType.ALTERNATIVE_HOMESCREEN_LAUNCHED -> context.getString(R.string.lw_info_alternative_homescreen_launched).formatWithArgs(infoList)
            LogEntryType.SYSTEM_SETTINGS_OPENED -> context.getString(R.string.lw_info_system_settings_opened)
            LogEntryType.PASSWORD_SET -> context.getString(R.string.lw_info_password_set)
            LogEntryType.PASSWORD_UNSET -> context.getString(R.string.lw_info_password_unset)
            LogEntryType.PASSWORD_CHANGED -> context.getString(R.string.lw_info_password_changed)
            LogEntryType.PASSWORD_WAS_CORRECT -> context.getString(R.string.lw_info_password_correct)
            LogEntryType.PASSWORD_WAS_WRONG -> context.getString(R.string.lw_info_password_wrong)

            LogEntryType.SHORTCUT_ADDED ->  context.getString(R.string.lw_info_shortcut_added).formatWithArgs(infoList)
            LogEntryType.SHORTCUT_REMOVED -> context.getString(R.string.lw_info_shortcut_removed).formatWithArgs(infoList)
            // NONE has no resource and renders as an empty string.
            LogEntryType.NONE -> ""
        }
    }

    /**
     * Simple XML stores each type by its constant name, so renaming or removing a constant makes
     * older log files fail to parse, and LogManager.readLogFile then deletes them.
     */
    enum class LogEntryType {
        // EasyHome
        EASYHOME_INSTALLED,
        /**
         * The checks in LogManager.logEvent write this at most once per day, and write the next two
         * only when the default launcher state changes.
         */
        EASYHOME_USED,
        EASYHOME_SET_AS_DEFAULT_LAUNCHER,
        EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER,

        // Configuration
        DEFAULT_CONFIGURATION_LOADED,
        DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED,
        DEFAULT_CONFIGURATION_APPS_NOT_INSTALLED,
        APP_WAS_LAUNCHED_OUTSIDE_OF_EASYHOME,
        APP_INSTALLED,
        APP_UNINSTALLED,
        APP_OR_WIDGET_ADDED,
        APP_OR_WIDGET_REMOVED,
        SHORTCUT_ADDED,
        SHORTCUT_REMOVED,

        // Quick Settings
        QUICK_SETTING_LINK_USED,
        QUICK_SETTING_TURNED_ON,
        QUICK_SETTING_TURNED_OFF,

        // Alternative homescreen
        ALTERNATIVE_HOMESCREEN_SET,
        ALTERNATIVE_HOMESCREEN_ACTIVATED,
        ALTERNATIVE_HOMESCREEN_DEACTIVATED,
        ALTERNATIVE_HOMESCREEN_LAUNCHED,

        // System Settings
        SYSTEM_SETTINGS_OPENED,

        // Password
        PASSWORD_SET,
        PASSWORD_UNSET,
        PASSWORD_CHANGED,
        PASSWORD_WAS_CORRECT,
        PASSWORD_WAS_WRONG,

        NONE
    }
}
