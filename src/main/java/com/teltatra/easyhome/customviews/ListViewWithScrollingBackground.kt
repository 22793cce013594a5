/*
 * A ListView that tiles its background, converted to a bitmap, behind its rows. The tiles are
 * offset by the first row's top, so the pattern scrolls with the list.
 */
package com.teltatra.easyhome.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ListView
import app.text.toBitmap

class ListViewWithScrollingBackground(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    private var backgroundBitmap: Bitmap? = null


    override fun dispatchDraw(canvas: Canvas) {
        backgroundBitmap?.let { bitmap ->
            var y = if (childCount > 0) getChildAt(0).top.toFloat() - paddingTop else 0f
            while (y < height) {
                var x = 0f
                while (x < width) {
                    canvas.drawBitmap(bitmap, x, y, null)
                    x += bitmap.width
                }
                y += bitmap.height
            }
        }

        // Tiles are drawn before super so that the rows paint over them.
        super.dispatchDraw(canvas)
    }

    override fun setBackground(background: Drawable?) {
        backgroundBitmap = background?.toBitmap()
        super.setBackground(background)
    }
}
