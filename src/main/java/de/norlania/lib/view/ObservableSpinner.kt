package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that remembers whether the user opened it by a click.
 */
class ObservableSpinner @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : AppCompatSpinner(context, attributeSet) {

    interface SpinnerEventsListener
    /**
     * Set on every click. It is cleared only when the window regains focus after such a click.
     */
    private var userClicked: Boolean = false

    fun setSpinnerEventsListener(listener: SpinnerEventsListener?) {
        // The listener is currently ignored.
    }

    private fun resetUserClick() {
        userClicked = false
    }

    /**
     * Besides the base handling, clears userClicked.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (userClicked && hasFocus) {
            resetUserClick()
        }
    }

    override fun performClick(): Boolean {
        userClicked = true
        return super.performClick()
    }

}
