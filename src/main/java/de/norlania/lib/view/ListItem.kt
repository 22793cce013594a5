package de.norlania.lib.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.DetailCardBinding
import res.ComponentAttrs
import res.Dimens
import app.ui.ViewUtils
import ui.styledAttributes

@SuppressLint("ClickableViewAccessibility")
class ListItem(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private val binding: DetailCardBinding

    /**
     * Always returns a String. Before any assignment it holds the XML value, or "" when the
     * attribute was absent.
     */
    var hint: String
        get() = binding.hintText.text.toString()
        set(text) {
            binding.hintText.text = text
        }

    var text: String
        get() = binding.text.text.toString()
        set(text) {
            binding.text.text = text
        }

    /**
     * Attribute defaults are hint hidden, selector enabled, divider shown, top shadow hidden and
     * the layout's own text size.
     */
    init {
        val inflater = LayoutInflater.from(context)
        binding = DetailCardBinding.inflate(inflater, this, true)

        context.styledAttributes(
            attributeSet, ComponentAttrs.ListItem
        ) {
            // A missing text or hint attribute yields null, which the TextView shows as empty.
            binding.text.text = getString(ComponentAttrs.text)
            binding.hintText.text = getString(ComponentAttrs.hint)

            val displayHint = getBoolean(
                ComponentAttrs.hintVisible, false
            )
            setHintVisible(displayHint)

            val setEnabled = getBoolean(
                ComponentAttrs.selectorEnabled, true
            )
            setSelectorEnabled(setEnabled)

            var onlySetIfValueIsSet = getBoolean(
                ComponentAttrs.dividerVisible, true
            )
            ViewUtils.setVisible(binding.divider, onlySetIfValueIsSet)

            onlySetIfValueIsSet = getBoolean(
                ComponentAttrs.dividerVisible, true
            )
            ViewUtils.setVisible(binding.divider, onlySetIfValueIsSet)

            onlySetIfValueIsSet = getBoolean(
                ComponentAttrs.shadowTopVisible, false
            )
            ViewUtils.setVisible(binding.shadowTop, onlySetIfValueIsSet)

            val isLargeText = getBoolean(
                ComponentAttrs.largeText, false
            )
            val isSmallText = getBoolean(
                ComponentAttrs.smallText, false
            )

            // largeText takes precedence when both flags are set. With neither set, the text size
            // from the layout stays.
            if (isLargeText) {
                ViewUtils.setTextSize(
                    binding.text,
                    context.resources.getDimension(Dimens.largeText)
                )
            } else if (isSmallText) {
                ViewUtils.setTextSize(
                    binding.text,
                    context.resources.getDimension(Dimens.smallText)
                )
            }
        }
    }

    /**
     * Also drives the container's alpha through setSelectorEnabled, overriding the selectorEnabled
     * value read from XML.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.text.isEnabled = enabled
        binding.hintText.isEnabled = enabled
        binding.container.isEnabled = enabled
        setSelectorEnabled(enabled)
    }

    fun setHintVisible(visible: Boolean) {
        ViewUtils.setVisible(binding.hintText, visible)
    }

    /**
     * The listener is attached to the inner container, not to this view, so the root itself
     * reports no click listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        binding.container.setOnClickListener(l)
    }

    fun setSelectorEnabled(enabled: Boolean) {
        ViewUtils.setEnabledAlpha(binding.container, enabled)
    }

}
