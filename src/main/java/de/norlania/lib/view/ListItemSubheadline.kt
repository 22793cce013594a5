package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SimpleTextBinding
import res.ComponentAttrs
import app.ui.ViewUtils
import ui.styledAttributes

class ListItemSubheadline(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private val binding: SimpleTextBinding

    init {
        binding = SimpleTextBinding.inflate(LayoutInflater.from(context), this, true)

        context.styledAttributes(
            attributeSet, ComponentAttrs.ListItemSubheadline
        ) {
            // getText keeps any styling spans from the resource. A missing attribute shows empty
            // text.
            binding.text.text = getText(ComponentAttrs.subheadlineText)

            val setBold = getBoolean(
                ComponentAttrs.boldText, false
            )
            if (setBold) {
                ViewUtils.setTextSize(binding.text, 0f)
            }
        }
    }

    /**
     * The getter converts to a plain String, so spans set from XML are not preserved when read
     * back.
     */
    var text: String
        get() = binding.text.text.toString()
        set(text) {
            binding.text.text = text
        }
}
