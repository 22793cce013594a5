/*
 * A FrameLayout base for a swipe-to-unlock control. The user drags the handle (R.id.slider) to the
 * right, and the view that the subclass supplies from getSlidingView() moves in from the left in
 * step with it. SlideTouchListener follows the drag using raw screen coordinates and reports
 * progress. On release, settle() picks lock() or unlock(), and both of these animate the two
 * views. setUnlocked() applies a state with no animation. The swipe distance is only known after
 * the first onMeasure, and the flags startX/startY, isSwiping, animating and unlocked are shared
 * between the touch handler and the animation callbacks.
 */
package de.norlania.lib.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import kotlin.math.abs

abstract class SlideUnlockView(context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle) {

    enum class HandleSize {
        REGULAR,
        LARGE;

        companion object {
            /**
             * Indexes values() directly, so an ordinal outside 0..1 throws
             * ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int): HandleSize = values()[ordinal]
        }
    }

    enum class ButtonColor {
        BLUE,
        GREEN,
        RED,
        GREY;

        companion object {
            /**
             * Indexes values() directly, so an ordinal outside 0..3 throws
             * ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int): ButtonColor = values()[ordinal]
        }
    }

    /**
     * Can handle events for any view. Only when the touched view is the handle does it set the
     * pressed state and run the click check on release.
     */
    inner class SlideTouchListener : OnTouchListener {
        override fun onTouch(_view: View, event: MotionEvent): Boolean {
            val mainView: View = findViewById(R.id.slider)
            // Receives every event before any handling, including events that end up ignored.
            touchListener?.invoke(event)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw coordinates are independent of the handle's own translationX, so the
                    // drag offset stays correct while the handle moves under the finger.
                    startX = event.rawX
                    startY = event.rawY
                    // press the main view
                    if (_view === mainView) {
                        _view.isPressed = true
                    }
                    // Returning true on down is what keeps the following move and up events coming
                    // to this listener.
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!draggable) {
                        // drag deactivated -> consume event and keep it in the slider view
                        return true
                    }

                    // only horizontal dragging
                    var dx = (event.rawX - startX).toInt()
                    // dx keeps its sign, so a leftward drag gives a negative dx, while dy is a
                    // magnitude.
                    val dy = abs(event.rawY - startY).toInt()
                    // A swipe starts only when the drag is more horizontal than vertical and stays
                    // within the view's height (dx=30, dy=10, height=120 starts one; dx=5, dy=10
                    // does not). Once isSwiping is set, this test is bypassed.
                    if (isSwiping || (dx > dy) && dy < height) {
                        if (dx > 0) {
                            // take control over touch events
                            parent.requestDisallowInterceptTouchEvent(true)

                            isSwiping = true
                            // Both the parent and this layout are asked not to intercept, so
                            // scrolling containers keep out of the swipe.
                            this@SlideUnlockView.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // previous event is done because not going right
                            startX = event.rawX
                            startY = event.rawY
                            // Moving left of the origin rebases it to the current point, so the
                            // handle goes back to 0 and later rightward motion is measured from
                            // here.
                            dx = 0
                        }
                    }

                    // swipe to the right when dragging
                    if (isSwiping) {
                        val slidingView = getSlidingView()
                        // Past swipeDistance nothing moves and false is returned, so the handle
                        // stays at its last position (swipeDistance=300, dx=320 is skipped).
                        if (dx <= swipeDistance) {
                            mainView.translationX = dx.toFloat()
                            // Keeps the sliding view attached to the handle's left edge: with
                            // swipeDistance=300, dx=0 gives -300 (fully hidden) and dx=300 gives 0
                            // (fully shown).
                            slidingView.translationX = (dx - swipeDistance).toFloat()

                            // Progress is translationX over swipeDistance, for example 150/300 =
                            // 0.5.
                            moveListener?.invoke(mainView.translationX / swipeDistance)

                            return true
                        }
                    }
                    return false
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // unpress the main view
                    if (_view === mainView && event.actionMasked == MotionEvent.ACTION_UP) {
                        _view.isPressed = false

                        // check: click?
                        val top = mainView.translationY + mainView.top
                        val bottom = mainView.translationY + mainView.bottom
                        // Only the vertical position is tested, so with clickToUnlockEnabled any
                        // release inside the handle's vertical span unlocks, however far it was
                        // dragged.
                        if (event.y >= top && event.y <= bottom) {
                            // click
                            if (clickToUnlockEnabled) {
                                unlock()
                                // Returning here skips settle() and the origin reset below.
                                return false
                            }
                        }
                    }

                    settle()
                }
                else -> return false
            }

            // Clears the origin so the next gesture starts fresh.
            startX = 0f
            startY = 0f

            return false
        }

    }

    /**
     * Notified by lock(), unlock() and setUnlocked(), once for each registered listener.
     */
    interface SliderListener {
        fun onLocked()

        fun onUnlocked()
    }

    companion object

    private var startX = 0f

    private var startY = 0f

    /**
     * Set once a rightward horizontal drag begins. Cleared by animation end or cancel and by
     * setUnlocked().
     */
    protected var isSwiping = false

    /**
     * Zero until the first onMeasure, then the sliding view's measured width in pixels.
     */
    private var swipeDistance: Int = 0

    private var initialized = false

    /**
     * Set and checked only by lock(); unlock() neither sets nor checks it.
     */
    private var animating = false

    /**
     * Returns also a future state.
     */
    private var unlocked = false

    protected var handleSize = HandleSize.REGULAR

    private var touchListener: ((event: MotionEvent) -> Unit)? = null

    /**
     * Gets called when there is any move.
     *
     * [factor] is the normalized translationX value of the handle. Value is between 0.0 and 1.0.
     */
    private var moveListener: ((factor: Float) -> Unit)? = null

    /**
     * Gets called when there is a snap operation with [lock].
     */
    private var snapListener: ((lock: Boolean) -> Unit)? = null

    /**
     * Duration in milliseconds, read from an integer resource.
     */
    private val animationDuration = resources.getInteger(R.integer.animation_duration).toLong()

    protected var sliderListeners: MutableList<SliderListener> = ArrayList()

    /**
     * When enabled, a click on the handle unlocks.
     */
    var clickToUnlockEnabled = false

    /**
     * Fraction of width to be released for SlideUnlock view to accept.
     */
    var acceptSwipeFactor = (resources?.getInteger(R.integer.accept_swipe_percent) ?: 50) / 100f

    var handleColor: ButtonColor = ButtonColor.GREY
        /**
         * Reapplies the handle drawable, keeping the current draggable state.
         */
        set (value) {
            field = value
            setHandleBackground(value, draggable)
        }

    var draggable: Boolean = true
        /**
         * Switches the handle between its active and idle drawables, keeping the current color.
         */
        set (value) {
            field = value
            setHandleBackground(handleColor, value)
        }

    private fun settle() {
        val slider: View = findViewById(R.id.slider)
        // Strictly greater: with swipeDistance=300 and a factor of 0.5, an offset of 160 unlocks
        // and 150 locks.
        if (slider.translationX > acceptSwipeFactor * swipeDistance) {
            unlock()
        } else {
            lock()
        }
    }

    /**
     * Gets called when animation starts to lock component.
     */
    protected open fun onCloseStart() {

    }

    //region ButtonLogic

    fun lock() {
        // While a lock animation runs, further calls do nothing: no onCloseStart, no animation and
        // no snap callback.
        if (animating) {
            return
        }

        onCloseStart()

        val mainView: View = findViewById(R.id.slider)
        // lock in main view
        with(mainView.animate()) {
            // Both views share one duration so they arrive together.
            duration = animationDuration
            translationX(0f)
        }

        // lock in isolated sliding view
        val slidingView = getSlidingView()
        animating = true
        with(slidingView.animate()) {
            duration = animationDuration
            translationX(-swipeDistance.toFloat())

            // The listener sits on the sliding view's animator only. It replaces any listener that
            // unlock() left there.
            setListener(object : Animator.AnimatorListener {
                // onLocked fires and unlocked clears as the animation starts, not when it ends.
                override fun onAnimationStart(animation: Animator) {
                    for (listener in sliderListeners) {
                        listener.onLocked()
                    }
                    unlocked = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    isSwiping = false
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    for (listener in sliderListeners) {
                        listener.onLocked()
                    }
                    unlocked = false
                    isSwiping = false
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }

        startX = 0f
        startY = 0f
        // Fires at once, before the animation finishes.
        snapListener?.invoke(true)
    }

    /**
     * Moves the handle to swipeDistance and the sliding view to 0. onUnlocked and unlocked=true
     * happen only when the animation ends; a cancel clears isSwiping alone, leaving unlocked and
     * the listeners untouched.
     */
    protected fun unlock() {
        val slidingView = getSlidingView()
        // unlock in main view
        val mainView: View = findViewById(R.id.slider)
        with(mainView.animate()) {
            duration = animationDuration
            translationX(swipeDistance.toFloat())
        }

        // unlock in isolated sliding view
        with(slidingView.animate()) {
            duration = animationDuration
            translationX(0f)

            setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    for (listener in sliderListeners) {
                        listener.onUnlocked()
                    }
                    unlocked = true
                    isSwiping = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isSwiping = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }

        // Fires at once with false, before the animation finishes.
        snapListener?.invoke(false)
    }

    /**
     * Instantly applies the locked or unlocked state without animation.
     */
    fun setUnlocked(unlocked: Boolean) {
        val slidingView = getSlidingView()

        // main view
        val mainView: View = findViewById(R.id.slider)
        // The handle's animator has no listener, so cancelling it fires no callbacks.
        mainView.animate().cancel()
        mainView.translationX = if (unlocked) swipeDistance.toFloat() else 0f

        // sliding view
        slidingView.animate().setListener(null).cancel()
        animating = false
        slidingView.translationX = if (unlocked) 0f else -swipeDistance.toFloat()

        // trigger listeners
        for (listener in sliderListeners) {
            if (unlocked) {
                listener.onUnlocked()
            } else {
                listener.onLocked()
            }
        }

        this.unlocked = unlocked
        isSwiping = false
        startX = 0f
        startY = 0f
    }

    //endregion

    //region Listeners

    fun setTouchListener(listener: ((event: MotionEvent) -> Unit)?) {
        touchListener = listener
    }

    /**
     * [listener] gets a factor normalized between 0 and 1.0 related to full swipe distance.
     */
    fun setMoveListener(listener: (factor: Float) -> Unit) {
        moveListener = listener
    }

    /**
     * The listener gets true when lock() starts and false when unlock() starts.
     */
    fun setSnapListener(listener: (lock: Boolean) -> Unit) {
        snapListener = listener
    }

    //endregion

    //region ViewSetter

    fun setContentOverlayColor(@ColorRes colorRes: Int) {
        val view: View = findViewById(R.id.overlay)
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes))
    }

    fun setLabelText(text: String) {
        val view: TextView = findViewById(R.id.label)
        view.text = text
    }

    fun setLeftIcon(@DrawableRes drawableId: Int) {
        val view: ImageView = findViewById(R.id.left_icon)
        view.setImageResource(drawableId)
    }

    fun setLeftIconVisible(visible: Boolean) {
        val view: View = findViewById(R.id.left_icon)
        view.isVisible = visible
    }

    fun setRightIcon(@DrawableRes drawableId: Int) {
        val view: ImageView = findViewById(R.id.right_icon)
        view.setImageResource(drawableId)
    }

    fun setRightIconVisible(visible: Boolean) {
        val view: View = findViewById(R.id.right_icon)
        view.isVisible = visible
    }

    fun setRightIconSizeLarge(large: Boolean) {
        val view: ImageView = findViewById(R.id.right_icon)
        val params = view.layoutParams
        val width = if (large) resources.getDimensionPixelSize(R.dimen.handle_width_large)
                    else resources.getDimensionPixelSize(R.dimen.handle_width)
        params.width = width
        // Reassigning layoutParams makes the new width take effect through a layout pass.
        view.layoutParams = params
    }

    //endregion

    //region Abstract

    /**
     * [View] of content that is sliding in.
     */
    protected abstract fun getSlidingView(): View

    //endregion

    //region Styling

    protected fun setButtonBackground(button: Button, buttonColor: ButtonColor) {
        // GREY and any other value fall back to the grey drawable.
        val resId = when (buttonColor) {
            ButtonColor.BLUE -> R.drawable.button_blue
            ButtonColor.GREEN -> R.drawable.button_green
            ButtonColor.RED -> R.drawable.button_red
            else -> R.drawable.button_grey
        }
        button.background = ContextCompat.getDrawable(context, resId)
    }

    protected fun setButtonText(button: Button, text: String) {
        button.text = text
    }

    protected fun setHandleBackground(buttonColor: ButtonColor, active: Boolean) {
        // handleSize is read at call time, so a later change to it shows only after the next
        // handleColor or draggable assignment.
        val resId = when (buttonColor) {
            ButtonColor.BLUE ->
                if (active) {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_blue_active_large else R.drawable.handle_blue_active
                } else {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_blue_idle_large else R.drawable.handle_blue_idle
                }
            ButtonColor.GREEN ->
                if (active) {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_green_active_large else R.drawable.handle_green_active
                } else {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_green_idle_large else R.drawable.handle_green_idle
                }
            ButtonColor.RED ->
                if (active) {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_red_active_large else R.drawable.handle_red_active
                } else {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_red_idle_large else R.drawable.handle_red_idle
                }
            else ->
                if (active) {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_grey_active_large else R.drawable.handle_grey_active
                } else {
                    if (handleSize == HandleSize.LARGE) R.drawable.handle_grey_idle_large else R.drawable.handle_grey_idle
                }
        }
        val handleView = findViewById<View>(R.id.slider)
        handleView.background = ContextCompat.getDrawable(context, resId)
    }

    //endregion

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs only once. super.onMeasure must come first so the sliding view has a measured
        // width.
        if (!initialized) {
            val slidingView = getSlidingView()
            // For example, a width of 300 makes the full swipe 300 px and places the sliding view
            // at -300, off to the left.
            swipeDistance = slidingView.measuredWidth
            slidingView.translationX = -swipeDistance.toFloat()
            initialized = true
            // Applies the stored state now that swipeDistance is known, so the views are
            // positioned correctly on first layout.
            setUnlocked(unlocked)
        }
    }
}
