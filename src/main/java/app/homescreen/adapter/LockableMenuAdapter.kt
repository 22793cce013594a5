/*
 * Lists password-protected menu entries as checkable rows. Checking or unchecking a row writes
 * isWithinAuthGroup directly on that entry's menu item. setLocked disables or enables every row
 * and redraws the list.
 */
package app.homescreen.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import app.items.Button
import app.items.ListItem
import com.teltatra.easyhome.R
import de.norlania.lib.view.CheckableItemView

class LockableMenuAdapter(context: Context) : ArrayAdapter<PasswordProtectedMenu>(context, R.layout.list_item_lockable_offcanvas_menu_item) {

    private var locked: Boolean = false

    /**
     * The stored flag simply follows isChecked.
     */
    private fun onToggle(menu: PasswordProtectedMenu, button: CompoundButton, isChecked: Boolean) =
        if (isChecked) {
            menu.lockableOffcanvasMenuItem.isWithinAuthGroup = true
        } else menu.lockableOffcanvasMenuItem.isWithinAuthGroup = false

    /**
     * notifyDataSetChanged makes getView run again, so isEnabled is reapplied to the visible rows.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView?.takeIf { it is CheckableItemView }?.let { it as CheckableItemView }
            ?: CheckableItemView(context))
            .let { viewItem ->
                getItem(position)?.let { menu ->
                    viewItem.isEnabled = !locked
                    // The listener is replaced before the checked state is restored below, so any
                    // callback triggered there reaches this row's entry and not the one the
                    // recycled view showed before.
                    viewItem.setOnCheckedChangeListener { button, isChecked ->
                        onToggle(
                            menu,
                            button,
                            isChecked
                        )
                    }
                    viewItem.isChecked = menu.lockableOffcanvasMenuItem.isWithinAuthGroup
                    (menu.lockableOffcanvasMenuItem).let {
                        // Only ListItem and Button titles are written. Other item types leave the
                        // row's text unchanged.
                        when (it) {
                            is ListItem -> viewItem.setText(it.title)
                            is Button -> viewItem.setText(it.title)
                        }
                    }
                }
                viewItem
            }
}
