/*
 * Forces a ListView to lay out at the total height of its rows, so a scrolling parent can scroll
 * the list along with its other content.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
class FullHeightListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with the largest size a spec can hold makes ListView measure every row.
        val fullHeightSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        // Only the height spec is replaced; the parent's width constraint passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, fullHeightSpec)
    }
}
