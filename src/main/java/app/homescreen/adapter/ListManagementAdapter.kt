/*
 * Shows any HomescreenListItem as a plain name-and-icon card and exposes typed lists of its
 * contents. Each of the three list properties rebuilds a new list on every read by filtering the
 * adapter's items by subtype. The adapter's order is kept.
 */
package app.homescreen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.homescreen.HomescreenListItem
import app.homescreen.HomescreenListItem.AppItem
import app.homescreen.HomescreenListItem.ShortcutItem
import app.homescreen.HomescreenListItem.WidgetItem
import app.ui.toList
import com.teltatra.easyhome.R
import view.bindings.CardContentBinding

class ListManagementAdapter(context: Context) : ArrayAdapter<HomescreenListItem>(context, R.layout.card_content) {

    /**
     * The takeIf-then-cast keeps only AppItem entries. Each read copies the adapter's contents
     * anew.
     */
    val appItems: List<AppItem> get() =
        toList().mapNotNull { it.takeIf { it is AppItem }?.let { it as AppItem } }

    val shortcutItems: List<ShortcutItem> get() =
        toList().mapNotNull { it.takeIf { it is ShortcutItem }?.let { it as ShortcutItem } }

    val widgetItems: List<WidgetItem> get() =
        toList().mapNotNull { it.takeIf { it is WidgetItem }?.let { it as WidgetItem } }

    /**
     * The binding is stored as the root view's tag. A convertView must come from this method, or
     * the cast below fails.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView ?: CardContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .also { it.getRoot().setTag(it) }.getRoot()).apply {
            (tag as CardContentBinding).let { viewHolder ->
                getItem(position)?.let {
                    viewHolder.textView.text = it.name
                    viewHolder.imageView.setImageDrawable(it.icon)
                }
            }
        }
}
