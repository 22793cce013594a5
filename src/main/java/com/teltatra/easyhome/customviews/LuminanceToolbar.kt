/*
 * Changing the background and adding a child both trigger updateChildColors, which reads the
 * background's luminance and tints TextView and ImageView children. Other child types are left
 * unchanged. The two tint colours are read from the layout attributes once, at construction.
 */
package com.teltatra.easyhome.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import com.teltatra.easyhome.R

/**
 * Toolbar that tracks the luminance of its background and updates its children (vector icons, text labels)
 * accordingly.
 */
class LuminanceToolbar(context: Context, attributeSet: AttributeSet) : Toolbar(context, attributeSet) {
    /**
     * Luminance runs from 0 to 1, and a background below 0.5 counts as dark and gets lightColor.
     * For example, pure black (0) gets lightColor and pure white (1) gets darkColor.
     */
    private val luminanceThreshold = 0.5f
    private var lightColor: Int
    private var darkColor: Int


    init {
        // The colours default to white and black.
        val attributes = context.theme.obtainStyledAttributes(attributeSet, R.styleable.LuminanceToolbar, 0, 0)
        lightColor = attributes.getColor(R.styleable.LuminanceToolbar_colorOnDarkBackground, Color.WHITE)
        darkColor = attributes.getColor(R.styleable.LuminanceToolbar_colorOnLightBackground, Color.BLACK)
        attributes.recycle()
    }

    private fun updateChildColors() {
        // Children are first collected into a list and then tinted one by one; an index for which
        // getChildAt returns null is skipped.
        mutableListOf<View>().also { children ->
            for (i in 0..childCount) {
                getChildAt(i)?.let {
                    children.add(it)
                }
            }
        }.forEach { child ->
            ColorUtils.calculateLuminance((background as ColorDrawable).color).let { luminance ->
                if (luminance < luminanceThreshold) lightColor else darkColor
            }.let { color ->
                when (child) {
                    is TextView -> child.setTextColor(color)
                    is ImageView -> child.setColorFilter(color)
                }
            }
        }
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(background)
        updateChildColors()
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        updateChildColors()
    }

    /**
     * Children added after the background, as a layout adds them, are recoloured too.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // The ColorDrawable check keeps updateChildColors from casting a background that is
        // missing or is not a plain colour when a child is added.
        if (background is ColorDrawable) updateChildColors()
    }
}
