/*
 * Shows each widget model as a checkable row whose state mirrors isAdded, and writes each tap
 * straight back to that model.
 */
package app.homescreen.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.homescreen.WidgetManagementModel
import de.norlania.lib.view.CheckableItemView

/**
 * Lists widgets by label, checked while added; a tap adds or removes the widget.
 */
class WidgetAdapter(context: Context) : ArrayAdapter<WidgetManagementModel>(context, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView as? CheckableItemView) ?: CheckableItemView(context)).also { row ->
            val widget = getItem(position)!!
            row.setText(widget.name)
            // Clearing the listener first keeps the initial isChecked below from writing back to
            // the model.
            row.setOnCheckedChangeListener { _, _ -> }
            row.isChecked = widget.isAdded
            // No redraw follows, because the row already shows the new state.
            row.setOnCheckedChangeListener { _, isChecked -> widget.isAdded = isChecked }
        }
}
