package de.norlania.lib.view

import com.teltatra.easyhome.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import app.ui.binding.CheckableItemBinding
import app.ui.ViewUtils
import app.ui.ViewUtils.setVisible

/**
 * A check Box View with text
 */
class CheckableItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Binding the Layout
     */
    private val binding: CheckableItemBinding

    /**
     * Initializing the layout and read text and hint
     */
    init {
        // Attaches the inflated layout directly to this LinearLayout. The binding must exist
        // before the setters below run, because they all go through it.
        this.binding = CheckableItemBinding.inflate(LayoutInflater.from(context), this, true)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CheckableItemView,
            0, 0
        )
            .apply {

                // Missing attributes fall back to an empty text and hint. The hint and divider are
                // hidden and the selector is enabled.
                setText(getString(R.styleable.CheckableItemView_text) ?: "")
                setHint(getString(R.styleable.CheckableItemView_hint) ?: "")
                setHintVisible(getBoolean(R.styleable.CheckableItemView_hintVisible, false))
                setSelectorEnabled(getBoolean(R.styleable.CheckableItemView_selectorEnabled, true))
                setDividerVisible(getBoolean(R.styleable.CheckableItemView_dividerVisible, false))

                // The TypedArray is released here, so it must not be read after this call.
                recycle()
            }

        // A tap anywhere on the row toggles the box, so the checked-change listener also fires for
        // row taps.
        binding.contentLayout.setOnClickListener { toggleCheckbox(this) }
    }

    /**
     * Sets the displayed text
     */
    fun setText(newText: String) {
        binding.valueText.setText(newText)
    }


    /**
     * Set the text from a string resource
     * @param id the id of the string resource
     */
    fun setText(id: Int) {
        setText(context.getString(id))
    }


    /**
     * Toggles Check box when clicking on it
     */
    private fun toggleCheckbox(self: CheckableItemView) {
        self.binding.checkBox.toggle()
    }

    /**
     * Checks or unchecks the check box
     */
    var isChecked: Boolean
        get() = binding.checkBox.isChecked
        set(checked) {
            binding.checkBox.isChecked = checked
        }


    /**
     * Sets the value of the hint
     */
    fun setHint(text: String) {
        binding.labelText.setText(text)
    }

    /**
     * Set the divider visibility.
     */
    fun setDividerVisible(visible: Boolean) {
        binding.horizontalDivider.setVisible(visible)
    }


    /**
     * Set the hint visibility
     * true => Hint shows
     */
    fun setHintVisible(visible: Boolean) {
        binding.labelText.setVisible(visible)
    }


    /**
     * The listener fires for row taps and for setChecked, but only when the state actually
     * changes.
     */
    fun setOnCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        binding.checkBox.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    /**
     * Set the clickability of the view
     */
    fun setSelectorEnabled(enabled: Boolean) {
        ViewUtils.setEnabledAlpha(binding.contentLayout, enabled)
    }

    /**
     * Set whether the View is enabled or not.
     * The selector is enabled or disabled along with it
     */
    override fun setEnabled(enabled: Boolean) {
        // The child views are enabled separately because the parent's enabled state does not reach
        // them.
        super.setEnabled(enabled)
        binding.valueText.isEnabled = enabled
        binding.checkBox.isEnabled = enabled
        // A disabled container takes no taps, so the row cannot toggle while disabled.
        binding.contentLayout.isEnabled = enabled
        // This overwrites the selectorEnabled attribute, so enabling the view makes the row
        // selectable again even if XML turned it off.
        setSelectorEnabled(enabled)
    }
}
