/*
 * A single-text subheading row whose label text and optional bold style come from
 * ListItemSubheadline styled attributes; the text property reads and replaces the label
 * afterwards.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SimpleTextBinding
import com.teltatra.easyhome.R
import android.graphics.Typeface
import androidx.core.content.withStyledAttributes

class ListItemSubheadline(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private val binding: SimpleTextBinding

    init {
        binding = SimpleTextBinding.inflate(LayoutInflater.from(context), this, true)

        context.withStyledAttributes(
            attributeSet, R.styleable.ListItemSubheadline
        ) {
            // getText keeps any styled spans from the resource, whereas the text setter assigns a
            // plain String.
            binding.labelText.text = getText(R.styleable.ListItemSubheadline_subheadlineText)

            val setBold = getBoolean(
                R.styleable.ListItemSubheadline_boldText, false
            )
            if (setBold) {
                // Passing the current typeface keeps its family and only adds bold.
                binding.labelText.setTypeface(binding.labelText.typeface, Typeface.BOLD)
            }
        }
    }

    var text: String
        get() = binding.labelText.text.toString()
        set(text) {
            binding.labelText.text = text
        }
}
