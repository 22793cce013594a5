/*
 * Holds static helpers for visibility, pixel text size and dimmed alpha, plus an extension form of
 * setVisible.
 */
package app.ui

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

/**
 * Small view helpers used by the custom views and screens.
 */
object ViewUtils {

    /**
     * Shows the view, or removes it from the layout (GONE).
     */
    fun setVisible(view: View, visible: Boolean) {
        // isVisible set to false means GONE, so the view takes no space in the layout.
        view.isVisible = visible
    }

    /**
     * The JVM name differs because this extension and the two-argument setVisible would otherwise
     * share the same signature.
     */
    @JvmName("setViewVisible")
    fun View.setVisible(visible: Boolean) = setVisible(this, visible)

    /**
     * The size is in pixels, as Resources.getDimension returns it.
     */
    fun setTextSize(textView: TextView, size: Float) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * A disabled view is dimmed to half opacity.
     */
    fun setEnabledAlpha(view: View, enabled: Boolean) {
        // The alpha changes only the look; the view's enabled state is left as it is.
        view.alpha = if (enabled) 1f else 0.5f
    }
}
