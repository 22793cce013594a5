package de.norlania.lib.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import app.ui.binding.ThreeTextBinding

/**
 * Information Dialog with a message and two buttons
 */
class ThreeButtonDialog(context: Context,
    messageText: String? = null,
    firstButtonText: String? = null,
    secondButtonText: String? = null,
    onFirstAction: (()-> Unit)? = null,
    onSecondAction: (()->Unit)? = null) : Dialog(context) {

    private val binding:ThreeTextBinding

    /**
     * Initializing Three Button Dialog
     */
    init {
        // The feature must be requested before setContentView, or the call throws.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)

        binding = ThreeTextBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        // Outside taps and the back key are both ignored, so the buttons are the only way out.
        setCanceledOnTouchOutside(false)

        // By default the first button only closes the dialog. This listener is replaced when
        // onFirstAction is given.
        binding.bottomText.setOnClickListener { onDismissClick(this) }
        if (messageText!=null)
            setMessageText(messageText)
        if (firstButtonText!=null)
            setFirstButtonText(firstButtonText)
        if (secondButtonText!=null)
            setSecondButtonText(secondButtonText)
        if (onFirstAction!=null)
            binding.bottomText.setOnClickListener { onFirstActionClick(onFirstAction, this) }
        if (onSecondAction!=null)
            // rightText has no listener unless onSecondAction is given. In that case it neither
            // runs anything nor closes the dialog.
            binding.rightText.setOnClickListener { onSecondActionClick(onSecondAction, this) }
    }

    /**
     * Prevent the user from closing the dialog by pressing the back button
     */
    override fun onBackPressed() {
    }

    /**
     * If the user clicks on the first button, the dialog will be closed
     */
    private fun onDismissClick(self: ThreeButtonDialog) {
        self.dismiss()
    }

    /**
     * If the user clicks on the first button, the first action runs and the dialog will be closed
     */
    private fun onFirstActionClick(onFirstAction: () -> Unit, self: ThreeButtonDialog) {
        // The action runs before dismiss, so a throwing action leaves the dialog open.
        onFirstAction()
        self.dismiss()
    }

    /**
     * If the user clicks on the second button, the second action runs and the dialog will be closed
     */
    private fun onSecondActionClick(onSecondAction: () -> Unit,self: ThreeButtonDialog) {
        onSecondAction()
        self.dismiss()
    }

    /**
     * Text of the first button
     */
    fun setFirstButtonText(value: String?) {
        binding.bottomText.setText(value)
    }

    /**
     * Text of the second button
     */
    fun setSecondButtonText(value: String?) {
        binding.rightText.setText(value)
    }

    /**
     * The message when the dialog opens
     */
    fun setMessageText(value: String) {
        binding.topText.setText(value)
    }

}
