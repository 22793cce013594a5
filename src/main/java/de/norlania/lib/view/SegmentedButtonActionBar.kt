/*
 * Inflates two text views into a Toolbar and uses them as a pair of buttons: titleText is the
 * negative button and subtitleText is the positive one. Their texts and enabled flags come from
 * XML at construction. Afterwards they can be changed through properties that read and write the
 * views directly, with no separate fields. Click callbacks are attached through two setter
 * methods, each of which wraps a no-argument function.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.ui.binding.TwoTextBinding
import com.teltatra.easyhome.R
import androidx.core.content.withStyledAttributes

/**
 * Custom view for case on which need to show two buttons in actionbar.
 * Contains two text views to be used as negative and positive buttons.
 */
class SegmentedButtonActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Passing true adds the inflated views as children of this Toolbar.
     */
    private val binding: TwoTextBinding = TwoTextBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Backed by titleText, so reading it returns whatever text the view currently shows.
     */
    var negativeButtonText: String
        get() {
            return binding.titleText.text.toString()
        }
        set(text) {
            binding.titleText.text = text
        }

    /**
     * A disabled view does not deliver clicks, so false blocks the negative callback.
     */
    var negativeButtonIsEnabled: Boolean
        get() {
            return binding.titleText.isEnabled
        }
        set(enabled) {
            binding.titleText.isEnabled = enabled
        }

    /**
     * Backed by subtitleText, which acts as the positive button.
     */
    var positiveButtonText: String
        get() {
            return binding.subtitleText.text.toString()
        }
        set(text) {
            binding.subtitleText.text = text
        }

    var positiveButtonIsEnabled: Boolean
        get() {
            return binding.subtitleText.isEnabled
        }
        set(enabled) {
            binding.subtitleText.isEnabled = enabled
        }

    /**
     * The clicked view is ignored; only the callback runs.
     */
    private fun invokeNegativeClick(onClickListener: () -> Unit, @Suppress("UNUSED_PARAMETER") it: View?) =
        onClickListener.invoke()

    private fun invokePositiveClick(onClickListener: () -> Unit, @Suppress("UNUSED_PARAMETER") it: View?) =
        onClickListener.invoke()

    /**
     * Sets negative button callback.
     * @param onClickListener Callback function for negative button's click listener.
     */
    fun setOnNegativeButtonClickListener(onClickListener: () -> Unit) {
        // A later call replaces the earlier listener on titleText.
        binding.titleText.setOnClickListener { invokeNegativeClick(onClickListener, it) }
    }

    /**
     * Sets positive button callback.
     * @param onClickListener Callback function for positive button's click listener.
     */
    fun setOnPositiveButtonClickListener(onClickListener: () -> Unit) {
        // As with the negative button, a later call replaces the earlier listener on subtitleText.
        binding.subtitleText.setOnClickListener { invokePositiveClick(onClickListener, it) }
    }

    /**
     * Texts are written straight to the views, and a missing text attribute leaves the view empty.
     * Both buttons are enabled unless their attributes say false.
     */
    init {
        context.withStyledAttributes(attrs, R.styleable.SegmentedButtonActionBar) {
            binding.titleText.text = getString(R.styleable.SegmentedButtonActionBar_negativeText)
            negativeButtonIsEnabled = getBoolean(R.styleable.SegmentedButtonActionBar_negativeEnabled, true)
            binding.subtitleText.text = getString(R.styleable.SegmentedButtonActionBar_positiveText)
            positiveButtonIsEnabled = getBoolean(R.styleable.SegmentedButtonActionBar_positiveEnabled, true)
        }
    }

}
