package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.IconItemBinding
import res.ComponentAttrs
import ui.isVisible
import ui.setVisible
import ui.withStyledAttributes

/**
 * Custom view for case on which need to show list item with icon.
 * It contains divider line, label text and an icon on the left or right side.
 */
class ListItemWithIcon(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * Inflated with attachToParent true, so the row's children become children of this
     * ConstraintLayout.
     */
    private val binding: IconItemBinding = IconItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Label text.
     */
    var text: String
        get() = binding.labelText.text.toString()
        set(text) {
            binding.labelText.text = text
        }

    /**
     * Visibility of spacing divider.
     */
    var dividerIsVisible: Boolean
        get() = binding.divider.isVisible()
        set(isVisible) {
            binding.divider.setVisible(isVisible)
        }


    init {
        context.withStyledAttributes(attributeSet, ComponentAttrs.ListItemWithIcon) {
            // Set through the binding rather than the text property, because getText may return
            // null while that property only takes a String.
            binding.labelText.text = getText(ComponentAttrs.ListItemWithIconLabel)
            // The divider is shown unless the attribute turns it off.
            dividerIsVisible = getBoolean(ComponentAttrs.ListItemWithIconDividerVisible, true)
            // The value is 0 when no icon attribute is given.
            val icon = getResourceId(ComponentAttrs.ListItemWithIconIcon, 0)
            val iconIsRight = getBoolean(ComponentAttrs.ListItemWithIconIconRight, false)
            // Only one side shows the icon. The left side is the default, and only the unused side
            // is hidden.
            if (iconIsRight) {
                binding.iconLeft.setVisible(false)
                binding.iconRight.setImageResource(icon)
            } else {
                binding.iconRight.setVisible(false)
                binding.iconLeft.setImageResource(icon)
            }
        }
    }

}
