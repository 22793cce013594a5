/*
 * Inflates a label, a divider and two icon slots into this layout, then applies XML attributes
 * once at construction. The attributes set the label, the divider visibility, an icon resource and
 * which side holds the icon. The view on the unused side is hidden, so only one icon slot stays
 * visible. After that, text and dividerIsVisible read and write the bound views directly.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.IconItemBinding
import com.teltatra.easyhome.R
import androidx.core.view.isVisible
import app.ui.ViewUtils.setVisible
import androidx.core.content.withStyledAttributes

/**
 * Custom view for case on which need to show list item with icon.
 * It contains divider line, label text and an icon on the left or right side.
 */
class ListItemWithIcon(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * Passing true attaches the inflated views as children of this ConstraintLayout.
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
        get() = binding.horizontalDivider.isVisible
        set(isVisible) {
            binding.horizontalDivider.setVisible(isVisible)
        }


    init {
        context.withStyledAttributes(attributeSet, R.styleable.ListItemWithIcon) {
            binding.labelText.text = getText(R.styleable.ListItemWithIcon_label)
            // This goes through the dividerIsVisible setter, so the divider is visible unless the
            // attribute says false.
            dividerIsVisible = getBoolean(R.styleable.ListItemWithIcon_dividerVisible, true)
            // Defaults to 0 when no icon attribute is given.
            val icon = getResourceId(R.styleable.ListItemWithIcon_icon, 0)
            val iconIsRight = getBoolean(R.styleable.ListItemWithIcon_iconRight, false)
            // For example, iconRight="true" hides leadingIcon and puts the image on trailingIcon;
            // leaving it out does the reverse.
            if (iconIsRight) {
                binding.leadingIcon.setVisible(false)
                binding.trailingIcon.setImageResource(icon)
            } else {
                binding.trailingIcon.setVisible(false)
                binding.leadingIcon.setImageResource(icon)
            }
        }
    }

}
