package de.norlania.lib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ListView
import app.text.toBitmap

class ListViewWithScrollingBackground(context: Context, attrs: AttributeSet) : ListView(context, attrs) {

    // Starts from the background the base constructor already applied through setBackground.
    private var background: Bitmap? = super.getBackground()?.toBitmap()

    override fun dispatchDraw(canvas: Canvas) {
        var y = 0f

        val bg = background

        if (bg != null) {
            // Tiles start at the first child's top so the background scrolls with the list
            if (childCount > 0) {
                // A first child at top 40 with padding 16 starts the tiles at y 24.
                y = getChildAt(0).top.toFloat() - paddingTop
            }

            while (y < height) {
                var x = 0f
                while (x < width) {
                    canvas.drawBitmap(bg, x, y, null)
                    x += bg.width
                }

                y += bg.height.toFloat()
            }
        }
        // Tiles are painted before the children are drawn, so list rows always appear on top of
        // the background.
        super.dispatchDraw(canvas)
    }


    override fun setBackground(background: Drawable?) {
        // A null drawable clears the bitmap, which turns off tiling.
        this.background = background?.toBitmap()
        super.setBackground(background)
    }
}
