/*
 * Shows a row whose label follows the state of a switch. The label is one of two strings read from
 * XML, picked by labelUpdater after every state change. The switch itself ignores clicks, so only
 * clicks on the whole row or the isChecked setter change the state.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SwitchRowBinding
import com.teltatra.easyhome.R
import app.ui.ViewUtils.setVisible
import androidx.core.content.withStyledAttributes

/**
 * Custom view for case on which need to show list item with switcher.
 * The label shows the checked or unchecked text depending on the switch state.
 */
class ListItemWithSwitch(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    private val binding: SwitchRowBinding = SwitchRowBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Both texts become empty strings when their attributes are missing, because of orEmpty.
     */
    private var checkedText: String = ""
    private var uncheckedText: String = ""

    /**
     * Must run after every change to switchView.isChecked, or the label shows the old state. For
     * example, checked gives checkedText.
     */
    private val labelUpdater:() -> Unit = {
        binding.labelText.text = if (binding.switchView.isChecked) checkedText else uncheckedText
    }

    /**
     * State of the item.
     */
    var isChecked: Boolean
        get() = binding.switchView.isChecked
        set(isChecked) {
            binding.switchView.isChecked = isChecked
            labelUpdater()
        }

    init {
        context.withStyledAttributes(attributeSet, R.styleable.ListItemWithSwitch) {
            checkedText = getString(R.styleable.ListItemWithSwitch_checkedText).orEmpty()
            uncheckedText = getString(R.styleable.ListItemWithSwitch_uncheckedText).orEmpty()
            binding.horizontalDivider.setVisible(getBoolean(R.styleable.ListItemWithSwitch_dividerVisible, true))
        }
        // Runs only after the texts are loaded, so the first label matches the switch's initial
        // state.
        labelUpdater()
        // This routes touches to the row listener below; a toggle made directly on the switch
        // would skip labelUpdater.
        binding.switchView.isClickable = false

        // Example: unchecked, then a click toggles to checked, and the label becomes checkedText.
        setOnClickListener {
            binding.switchView.toggle();
            labelUpdater()
        }
    }

}
