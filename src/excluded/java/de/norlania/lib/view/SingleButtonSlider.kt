/*
 * A slide-to-unlock panel with one button, built on SlideUnlockView, that returns its positive
 * button as the sliding view. Construction inflates the panel binding into this view and then
 * reads two sets of XML attributes. The handle attributes widen the spacer and the negative button
 * and set the handle color, label, icons, overlay color and click-to-unlock. The button attributes
 * set the positive button's color and text. Touches on the negative button and the bottom divider
 * go to a SlideTouchListener.
 */
package de.norlania.lib.view

import res.ColorPalette
import res.ComponentAttrs
import res.DimenRes
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.ui.binding.ButtonPanelBinding
import kotlin.jvm.JvmOverloads

class SingleButtonSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SlideUnlockView(context, attrs, defStyleAttr) {


    /**
     * Declared before the init block, so the binding already exists when init reads and changes
     * its views.
     */
    private val binding: ButtonPanelBinding = ButtonPanelBinding.inflate(LayoutInflater.from(context), this, true)


    override fun getSlidingView(): View? {
        return binding.positiveButton
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, ComponentAttrs.slideUnlockStyleable, 0, 0)

        handleSize = HandleSize.fromOrdinal(
            typedArray.getInt(ComponentAttrs.handleSizeAttr, HandleSize.REGULAR.ordinal)
        )
        // The handle width is added to the width the layout already gives the spacer, so the
        // spacer ends up as that width plus the large or regular handle width; any size other than
        // LARGE takes the regular width.
        binding.spacer.apply {
            layoutParams = layoutParams.apply {
                width += when (handleSize) {
                    HandleSize.LARGE -> resources.getDimensionPixelSize(DimenRes.handleWidthLarge)
                    else -> resources.getDimensionPixelSize(DimenRes.handleWidthRegular)
                }
            }
        }
        // The negative button is widened by the same amount as the spacer.
        binding.negativeButton.apply {
            layoutParams = layoutParams.apply {
                width += when (handleSize) {
                    HandleSize.LARGE -> resources.getDimensionPixelSize(DimenRes.handleWidthLarge)
                    else -> resources.getDimensionPixelSize(DimenRes.handleWidthRegular)
                }
            }
        }

        setHandleColor(
            ButtonColor.fromOrdinal(
                typedArray.getInt(ComponentAttrs.handleColorAttr, ButtonColor.GREY.ordinal)
            )
        )

        // Missing attributes fall back to an empty label, resource id 0 for both icons, hidden
        // icons, a small right icon, the default overlay color and click-to-unlock off.
        setLabelText(typedArray.getString(ComponentAttrs.labelTextAttr) ?: "")
        leftIcon = typedArray.getResourceId(ComponentAttrs.leftIconAttr, 0)
        isLeftIconVisible = typedArray.getBoolean(ComponentAttrs.leftIconVisibleAttr, false)
        rightIcon = typedArray.getResourceId(ComponentAttrs.rightIconAttr, 0)
        isRightIconVisible = typedArray.getBoolean(ComponentAttrs.rightIconVisibleAttr, false)
        setRightIconSizeLarge(typedArray.getBoolean(ComponentAttrs.rightIconSizeLargeAttr, false))
        contentOverlayColor = typedArray.getResourceId(ComponentAttrs.contentOverlayColorAttr, ColorPalette.contentOverlayDefault)
        isClickToUnlockEnabled = typedArray.getBoolean(ComponentAttrs.clickToUnlockEnabledAttr, false)
        typedArray.recycle()


        val typedArray2 = context.theme.obtainStyledAttributes(attrs, ComponentAttrs.buttonStyleable, 0, 0)
        setButtonColor(
            ButtonColor.fromOrdinal(
                typedArray2.getInt(ComponentAttrs.buttonColorAttr, ButtonColor.GREY.ordinal)
            )
        )
        setButtonText(typedArray2.getString(ComponentAttrs.buttonTextAttr) ?: "")
        typedArray2.recycle()


        listOf(binding.negativeButton, binding.bottomDivider).forEach {
            it.setOnTouchListener(SlideTouchListener())
        }
    }
    init {
        init(context, attrs)
    }


    /**
     * Can be called after construction to change the positive button's color or text; both
     * delegate to the base class helpers.
     */
    fun setButtonColor(buttonColor: ButtonColor) {
        applyButtonColor(binding.positiveButton, buttonColor)
    }

    fun setButtonText(text: String) {
        applyButtonText(binding.positiveButton, text)
    }
}
