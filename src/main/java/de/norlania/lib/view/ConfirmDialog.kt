package de.norlania.lib.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import app.ui.binding.ScrollContentBinding

/**
 * Dialog with an action button
 */
class ConfirmDialog(context: Context,
    messagetext: String? = null,
    buttonText: String? = null,
    onAction: (()-> Unit)? = null) : Dialog(context) {

    private val binding:ScrollContentBinding

    /**
     * Initializing Confirm Dialog
     */
    init {
        // The feature must be requested before setContentView, or the call throws.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)

        binding = ScrollContentBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        setCanceledOnTouchOutside(false)

        // Without an action, the button only closes the dialog. When an action is given, this
        // listener is replaced below, since a view holds only one click listener.
        binding.titleText.setOnClickListener { onDismissClick(this) }
        if (messagetext!=null)
            setMessageText(messagetext)
        if (buttonText!=null)
            setButtonText(buttonText)
        if (onAction!=null)
            // The action runs before dismiss. If the action throws, the dialog stays open.
            binding.titleText.setOnClickListener { onActionClick(onAction, this) }
    }

    /**
     * Prevent the user from closing the dialog by pressing the back button
     */
    override fun onBackPressed() {
    }

    /**
     * The text of the action button
     */
    fun setButtonText(value: String?) {
        // A null value shows an empty button label.
        binding.titleText.setText(value)
    }

    /**
     * The general message text of the dialog
     */
    fun setMessageText(value: String) {
        binding.footerText.setText(value)
    }

    /**
     * Close Dialog when the action button is pressed
     */
    private fun onDismissClick(self: ConfirmDialog) {
        self.dismiss() //<- hide the dialog
    }

    /**
     * The click on the button is executed first,
     * then then the dialog will be closed
     */
    private fun onActionClick(onAction: () -> Unit, self: ConfirmDialog) {
        onAction() //<- Execute Action
        self.dismiss() //<- hide the dialog
    }
}
