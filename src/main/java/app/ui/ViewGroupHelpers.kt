/*
 * Enables or disables a view together with all its descendants.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

/**
 * Enables or disables this view and, for a view group, every view inside it.
 */
fun View.setGroupEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            // Recursion reaches every nesting depth, for example a button inside a layout inside
            // the root.
            getChildAt(i).setGroupEnabled(enabled)
        }
    }
}
