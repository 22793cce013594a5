/*
 * A list row with a label (hint), a value text and two dividers, configured from ListItem styled
 * attributes. The hint and text properties read and write the inflated text views directly.
 * Enabling or disabling the row passes the state to its children. It also dims the content area
 * through the same alpha helper that the selectorEnabled attribute uses. Click listeners are
 * attached to the content area rather than to the row itself.
 */
package de.norlania.lib.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.DetailCardBinding
import androidx.core.content.withStyledAttributes
import com.teltatra.easyhome.R
import app.ui.ViewUtils

@SuppressLint("ClickableViewAccessibility")
class ListItem(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private val binding: DetailCardBinding

    /**
     * The getter returns the label's current text as a plain String, which drops any styling.
     */
    var hint: String
        get() = binding.labelText.text.toString()
        set(text) {
            binding.labelText.text = text
        }

    var text: String
        get() = binding.valueText.text.toString()
        set(text) {
            binding.valueText.text = text
        }

    init {
        val inflater = LayoutInflater.from(context)
        binding = DetailCardBinding.inflate(inflater, this, true)

        // withStyledAttributes recycles the TypedArray after the block runs.
        context.withStyledAttributes(
            attributeSet, R.styleable.ListItem
        ) {
            // An unset attribute yields null, which leaves the text view empty.
            binding.valueText.text = getString(R.styleable.ListItem_text)
            binding.labelText.text = getString(R.styleable.ListItem_hint)

            // Defaults to false, so the label appears only when hintVisible is true.
            val displayHint = getBoolean(
                R.styleable.ListItem_hintVisible, false
            )
            setHintVisible(displayHint)

            // Defaults to true, so the content area keeps its enabled alpha unless selectorEnabled
            // is false.
            val selectorEnabled = getBoolean(
                R.styleable.ListItem_selectorEnabled, true
            )
            setSelectorEnabled(selectorEnabled)

            var visible = getBoolean(
                R.styleable.ListItem_dividerVisible, true
            )
            ViewUtils.setVisible(binding.horizontalDivider, visible)

            visible = getBoolean(
                R.styleable.ListItem_dividerVisible, true
            )
            ViewUtils.setVisible(binding.horizontalDivider, visible)

            visible = getBoolean(
                R.styleable.ListItem_shadowTopVisible, false
            )
            // The vertical divider is driven by the shadowTopVisible attribute and is hidden by
            // default.
            ViewUtils.setVisible(binding.verticalDivider, visible)

            // When both are true, largeText wins; with neither, the size from the layout stays.
            val isLargeText = getBoolean(
                R.styleable.ListItem_largeText, false
            )
            val isSmallText = getBoolean(
                R.styleable.ListItem_smallText, false
            )

            if (isLargeText) {
                ViewUtils.setTextSize(
                    binding.valueText,
                    context.resources.getDimension(R.dimen.largeText)
                )
            } else if (isSmallText) {
                ViewUtils.setTextSize(
                    binding.valueText,
                    context.resources.getDimension(R.dimen.smallText)
                )
            }
        }
    }

    /**
     * Also re-applies the enabled alpha, which overrides whatever selectorEnabled set at
     * inflation.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.valueText.isEnabled = enabled
        binding.labelText.isEnabled = enabled
        binding.contentLayout.isEnabled = enabled
        setSelectorEnabled(enabled)
    }

    fun setHintVisible(visible: Boolean) {
        ViewUtils.setVisible(binding.labelText, visible)
    }

    /**
     * The listener goes to contentLayout, not to the row, and a contentLayout disabled by
     * setEnabled does not fire it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        binding.contentLayout.setOnClickListener(l)
    }

    fun setSelectorEnabled(enabled: Boolean) {
        ViewUtils.setEnabledAlpha(binding.contentLayout, enabled)
    }

}
