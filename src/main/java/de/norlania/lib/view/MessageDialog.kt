/*
 * Shows a modal dialog with no title that stays open on outside touches, with body text, footer
 * text and one button. The constructor fills in only the texts that are non-null and wires the
 * button to close the dialog.
 */
package de.norlania.lib.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import app.ui.binding.ScrollContentBinding

/**
 * A modal dialog with a short message and a button text
 */
class MessageDialog(
    context: Context,
    primarytext: String? = null,
    secondarytext: String? = null,
    buttonText: String? = null,
    onConfirm:  (()-> Unit)? = null
) : Dialog(context) {

    private val binding:ScrollContentBinding

    /**
     * Initializing Dialog
     */
    init {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)

        binding = ScrollContentBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        setCanceledOnTouchOutside(false)

        // Set even when onConfirm is null, so the button always at least closes the dialog.
        binding.titleText.setOnClickListener { onConfirmClick(this, onConfirm) }
        if (primarytext!=null)
            setPrimaryText(primarytext)
        if(secondarytext!=null)
            setSecondaryText(secondarytext)
        if(buttonText!=null)
            binding.titleText.setText(buttonText)
    }

    private fun onConfirmClick(self: MessageDialog, onConfirm: (() -> Unit)?) {
        // Dismisses before running the callback, so the callback runs after the dialog has started
        // closing.
        self.dismiss()
        onConfirm?.invoke()
    }

    fun setPrimaryText(value: String) {
        binding.bodyText.setText(value)
    }

    fun setSecondaryText(value: String) {
        binding.footerText.setText(value)
    }
}
