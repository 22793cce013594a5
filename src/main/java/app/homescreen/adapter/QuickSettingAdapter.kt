/*
 * Builds one row per quick setting: a checkable row for toggle settings and an inflated link row
 * for all others. addAll registers a change callback on every added setting, so any change redraws
 * the list. The functions that remove those callbacks are kept in listenerRemovers for the owner
 * to call. getViewTypeCount and getItemViewType keep the two row kinds in separate recycling
 * pools.
 */
package app.homescreen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.analytics.LogEntry
import app.analytics.LogManager
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.QuickSetting
import de.norlania.lib.view.CheckableItemView
import de.norlania.lib.view.ListItem

/**
 * Shows a toggle row for each TOGGLE_SETTING and a link row for each LINK_TO_SETTING. Rows are
 * redrawn whenever an observed setting changes.
 */
class QuickSettingAdapter(context: Context) : ArrayAdapter<QuickSetting>(context, R.layout.list_item_quick_setting_link) {

    /**
     * The functions that remove the change listeners registered for the added settings.
     */
    val listenerRemovers = mutableListOf<() -> Unit>()

    override fun addAll(collection: Collection<QuickSetting>) {
        collection.forEach { quickSetting ->
            quickSetting.setOnChangeHasOccurred(context) { notifyDataSetChanged() }?.let { listenerRemovers.add(it) }
        }
        // Callbacks are registered before super.addAll, so a change reported during the add
        // already triggers a redraw.
        super.addAll(collection)
    }

    override fun getViewTypeCount() = 2

    /**
     * Toggle rows use type 0 and every other type uses 1. A recycled view therefore normally
     * matches the cast in getView, and the fallbacks create a fresh view otherwise.
     */
    override fun getItemViewType(position: Int) =
        if (getItem(position)?.type == QuickSetting.Type.TOGGLE_SETTING) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The position always comes from the list, so it is within 0 until count.
        val quickSetting = getItem(position)!!
        val title = QuickSetting.getSettingTitle(context, quickSetting.settingAction)
        return if (quickSetting.type == QuickSetting.Type.TOGGLE_SETTING) {
            ((convertView as? CheckableItemView) ?: CheckableItemView(context)).also { row ->
                row.setText(title)
                // The row shows the current state before it reacts to taps again.
                row.setOnCheckedChangeListener { _, _ -> }
                // A setting without an isSettingEnabled function is shown as off.
                row.isChecked = quickSetting.isSettingEnabled?.invoke(context) ?: false
                row.setOnCheckedChangeListener { _, isChecked ->
                    quickSetting.setSettingTo(context, isChecked)
                    // The row shows the setting's state again: a settings page may not change it.
                    notifyDataSetChanged()
                    // The event is logged with the requested state, even if the setting itself did
                    // not change.
                    LogManager.logEvent(
                        context,
                        if (isChecked) LogEntry.LogEntryType.QUICK_SETTING_TURNED_ON else LogEntry.LogEntryType.QUICK_SETTING_TURNED_OFF,
                        quickSetting.settingAction
                    )
                }
            }
        } else {
            ((convertView as? ListItem)
                ?: LayoutInflater.from(context).inflate(R.layout.list_item_quick_setting_link, parent, false) as ListItem).also { row ->
                row.text = title
                // The listener is set again on every bind, so a recycled row opens the link of its
                // current setting.
                row.setOnClickListener { quickSetting.openLinkToSetting(context) }
            }
        }
    }
}
