/*
 * Lists launchers as checkable rows and keeps a single selection in selectedPosition. A tap on a
 * different row moves the selection, reports it through SelectionListener and redraws the list, so
 * the old row is unchecked.
 */
package app.homescreen.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.teltatra.easyhome.configuration.AlternativeLauncher
import de.norlania.lib.view.CheckableItemView

/**
 * Lists the alternative launchers by label; only the row at [selectedPosition] is checked.
 */
class SingleChoiceAdapter(
    context: Context,
    private val selectionListener: SelectionListener
) : ArrayAdapter<AlternativeLauncher>(context, 0) {

    /**
     * -1 means no row is selected.
     */
    var selectedPosition: Int = -1

    /**
     * Called only when the selection moves to a different row, never for a tap on the row already
     * selected.
     */
    interface SelectionListener {
        fun onLauncherSelected(alternativeLauncher: AlternativeLauncher)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView as? CheckableItemView) ?: CheckableItemView(context)).also { row ->
            val launcher = getItem(position)!!
            row.setText(launcher.launcherLabel)
            // The old listener is removed before isChecked is set, so restoring the state while
            // binding never counts as a tap.
            row.setOnCheckedChangeListener { _, _ -> }
            row.isChecked = position == selectedPosition
            row.setOnCheckedChangeListener { _, _ ->
                // A tap on the selected row keeps it selected.
                if (position != selectedPosition) {
                    selectedPosition = position
                    // For example, with row 2 selected, a tap on row 0 sets selectedPosition to 0
                    // and reports launcher 0 once.
                    selectionListener.onLauncherSelected(launcher)
                }
                // The redraw runs in both cases: it unchecks the previous row, and it re-checks
                // the selected row after a tap toggled it off.
                notifyDataSetChanged()
            }
        }
}
