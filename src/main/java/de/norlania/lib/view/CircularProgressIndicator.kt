package de.norlania.lib.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.ui.binding.ImageGuidelinesBinding
import com.teltatra.easyhome.R

/**
 * The left icon shows the progress ring and the right icon the status symbol. state records which
 * pair is shown, so repeating the current show call does nothing.
 */
class CircularProgressIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private enum class IndicatorState { UNSET, PAUSED, LOADING, SUCCESS, ERROR }

    private val binding = ImageGuidelinesBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Built once, on the first showLoading from a non-paused state, and reused afterwards. Its
     * looping callback stays registered for the drawable's lifetime and loops only while loading.
     */
    private val loadingDrawable by lazy { createLoadingAnimationDrawable() }
    private var state = IndicatorState.UNSET

    /**
     * Repaints immediately only while loading or paused. Otherwise the new icon appears on the
     * next showLoading.
     */
    var loadingIcon = R.drawable.icon_loading
        set(value) {
            field = value
            when (state) {
                IndicatorState.LOADING, IndicatorState.PAUSED ->
                    binding.logoImage.setImageResource(value)
                else -> {
                    // Nothing to do
                }
            }
        }

    private fun stopLoadingAnimation() {
        // The animated part is the loading drawable's top layer.
        ((binding.backgroundImage.drawable as? LayerDrawable)?.getDrawable(1) as? AnimatedVectorDrawable)?.stop()
    }

    private fun createLoadingAnimationDrawable(): LayerDrawable {
        // Restarts the top layer's animation each time it ends so it loops.
        val loadingLayers =
            context.getDrawable(R.drawable.progress_loading) as LayerDrawable
        val animatedVectorTop =
            loadingLayers.getDrawable(1) as AnimatedVectorDrawable
        // The restart is posted so it runs after the end callback returns rather than inside it.
        // Once another state is shown, the loop ends.
        animatedVectorTop.registerAnimationCallback(object :
            Animatable2.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                post {
                    if (state == IndicatorState.LOADING) animatedVectorTop.start()
                }
            }
        })
        // Starts as soon as the drawable is first created.
        animatedVectorTop.start()
        return loadingLayers
    }

    /**
     * Null outside LOADING and PAUSED, and also null when the left drawable is not an
     * AnimatedVectorDrawable.
     */
    private val animatable: Animatable?
        get() {
            return when (state) {
                IndicatorState.LOADING, IndicatorState.PAUSED -> {
                    binding.backgroundImage.drawable as? AnimatedVectorDrawable
                }
                else -> null
            }
        }

    fun showError() {
        if (state != IndicatorState.ERROR) {
            stopLoadingAnimation()
            binding.backgroundImage.setImageResource(R.drawable.progress_error)
            binding.logoImage.setImageResource(R.drawable.icon_error)
            state = IndicatorState.ERROR
        }
    }

    fun showLoading() {
        if (state != IndicatorState.LOADING) {
            // Resuming from PAUSED restarts the existing animation and keeps both drawables in
            // place.
            if (state == IndicatorState.PAUSED) {
                animatable?.start()
            } else {
                binding.backgroundImage.setImageDrawable(loadingDrawable)
                binding.logoImage.setImageResource(loadingIcon)
                (loadingDrawable.getDrawable(1) as AnimatedVectorDrawable).let { if (!it.isRunning) it.start() }
            }
            state = IndicatorState.LOADING
        }
    }

    fun showSuccess() {
        if (state != IndicatorState.SUCCESS) {
            stopLoadingAnimation()
            binding.backgroundImage.setImageResource(R.drawable.progress_success)
            binding.logoImage.setImageResource(R.drawable.icon_success)
            state = IndicatorState.SUCCESS
        }
    }
}
