/*
 * Binds LogEntry items to list rows showing a formatted timestamp and the entry's display text.
 * When the Configuration check done at construction is true, the text is also coloured by entry
 * type. Rows are recycled, and each row's tag records the entry type it last showed. Colour is set
 * only when that recorded type differs from the new entry's type, so a recycled row of the same
 * type keeps its current colour.
 */
package app.homescreen.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.LogEntry
import app.analytics.LogEntry.LogEntryType.*
import app.text.getFormattedString
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.Configuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventLogAdapter(context: Context) : ArrayAdapter<LogEntry>(context, R.layout.list_item_event) {

    /**
     * getBestDateTimePattern turns the skeleton from the string resource into the best pattern for
     * the default locale. The pattern is built once per adapter, so a locale change during the
     * adapter's life does not change it.
     */
    private val dateFormat =
        SimpleDateFormat(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.event_log_datetime_format)
            ), Locale.getDefault()
        )

    /**
     * Read once at construction. When false, setTextColor is never called and every row keeps the
     * text colour from its layout.
     */
    private val isCompanionAppInstalled: Boolean = Configuration.isNorlaniaInstalled(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_event, parent, false))
            .also { view ->
                getItem(position)?.let { logEntry ->
                    view.findViewById<TextView>(R.id.date_text_view)
                        .also { it.text = view.context.getFormattedString(R.string.date, dateFormat.format(Date(logEntry.timestamp))) }
                    view.findViewById<TextView>(R.id.message_text_view)
                        .also { it.text = logEntry.toDisplayString(view.context) }
                        // Only recolor when the recycled view showed another entry type
                        .takeIf {
                            // A freshly inflated row has a null convertView, so null != type holds
                            // and the colour is always applied to it.
                            isCompanionAppInstalled && (convertView?.tag != logEntry.logEntryType)
                        }
                        ?.let {
                            it.setTextColor(
                                ContextCompat.getColor(
                                    view.context,
                                    when (logEntry.logEntryType) {
                                        // Example: PASSWORD_WAS_WRONG falls in this group and
                                        // gives blue. Any type not named in either group gets the
                                        // accent colour.
                                        EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER,
                                        APP_WAS_LAUNCHED_OUTSIDE_OF_EASYHOME,
                                        APP_INSTALLED,
                                        APP_UNINSTALLED,
                                        APP_OR_WIDGET_ADDED,
                                        APP_OR_WIDGET_REMOVED,
                                        ALTERNATIVE_HOMESCREEN_ACTIVATED,
                                        ALTERNATIVE_HOMESCREEN_LAUNCHED,
                                        SYSTEM_SETTINGS_OPENED,
                                        PASSWORD_SET,
                                        PASSWORD_UNSET,
                                        PASSWORD_CHANGED,
                                        PASSWORD_WAS_CORRECT,
                                        PASSWORD_WAS_WRONG,
                                        SHORTCUT_ADDED,
                                        SHORTCUT_REMOVED -> R.color.blue

                                        DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED,
                                        DEFAULT_CONFIGURATION_APPS_NOT_INSTALLED,
                                        QUICK_SETTING_LINK_USED,
                                        QUICK_SETTING_TURNED_ON,
                                        QUICK_SETTING_TURNED_OFF -> R.color.grey_active
                                        else -> R.color.accent
                                    }
                                )
                            )
                        }
                    // The tag is written even when recolouring was skipped or turned off, so the
                    // next reuse of this view compares against the type it now shows.
                    view.tag = logEntry.logEntryType
                }
            }
}
