/*
 * Shows a dialog with a title, a description and one button per DialogButton, each running that
 * button's action when clicked. The constructor arguments are stored in fields when the fragment
 * is built. onCreate applies the dialog theme, onCreateView inflates the dialog layout, and
 * onViewCreated fills in the two texts and adds the buttons to the button container in list order.
 */
package de.norlania.lib.view

import res.DimenRes
import res.IdRes
import res.LayoutRes
import res.StyleRes
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import dialog.DialogButton

/**
 * The arguments are only kept in fields. Because every parameter has a default, a no-argument
 * constructor exists; the system recreates the fragment through it with an empty title and
 * description and no buttons, so such a recreated dialog is closed at once.
 */
class ButtonDialogFragment(
    titleText: String = "",
    descriptionText: String = "",
    buttons: List<DialogButton> = mutableListOf<DialogButton>()
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is created, so that the theme reaches the
        // dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, StyleRes.dialogTheme)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(LayoutRes.dialogLayout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?. findViewById<TextView?>(IdRes.titleText)?. text = title
        view?. findViewById<TextView?>(IdRes.descriptionText)?. text = description
        // Each button is inflated against the button container without being attached, so it gets
        // the container's layout params, which the cast below needs to be LinearLayout params; the
        // button is added to the container only once it is set up.
        dialogButtons.forEach { dialogButton ->
            (LayoutInflater.from(activity).inflate(
                LayoutRes.dialogButton,
                view?. findViewById(IdRes.buttonContainer), false
            ) as TextView).also { button ->
                button.layoutParams = (button.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = resources.getDimensionPixelSize(DimenRes.buttonTopMargin)
                }
                button.text = dialogButton.label()
                button.setBackgroundResource(dialogButton.style().backgroundResource())
                // A click only runs the button's action; nothing here closes the dialog.
                button.setOnClickListener { view ->
                    onDialogButtonClicked(dialogButton, view)
                }
                view?. findViewById<ViewGroup?>(IdRes.buttonContainer)?. addView(button)
            }
        }
    }


    private fun onDialogButtonClicked(dialogButton: DialogButton, view: View) {
        dialogButton.onClick().invoke()
    }


    /**
     * These initializers run while the fragment is constructed, so the values are in place before
     * any lifecycle method reads them.
     */
    private val title: String = titleText
    private val description: String = descriptionText
    private val dialogButtons: List<DialogButton> = buttons
}
