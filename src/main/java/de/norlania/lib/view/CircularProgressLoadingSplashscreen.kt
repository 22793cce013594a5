/*
 * A full-screen splash that mirrors the embedded progress indicator's loading, error and success
 * states. With each state it also sets a status line, that line's text appearance and a
 * description. The six texts are read once from styled attributes in the constructor and can be
 * replaced later. Each show call reads the current values, so a change appears at the next call.
 * Every touch is swallowed while the view is present.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ProgressBinding
import com.teltatra.easyhome.R

class CircularProgressLoadingSplashscreen
    (context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    private val binding: ProgressBinding

    var statusTextLoading: String?
    var statusTextError: String?
    var statusTextSuccess: String?
    var descriptionTextLoading: String?
    var descriptionTextError: String?
    var descriptionTextSuccess: String?

    init {
        // This is a process-wide AppCompat switch, set before the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val inflater = LayoutInflater.from(context)
        binding = ProgressBinding.inflate(inflater, this, true)

        val styledAttrs = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.CircularProgressLoadingSplashscreen, 0, 0
        )
        // getString yields null for an attribute that is not set, and the show methods then
        // display an empty string.
        statusTextLoading = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_statusTextLoading)
        statusTextError = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_statusTextError)
        statusTextSuccess = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_statusTextSuccess)
        descriptionTextLoading = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_descriptionTextLoading)
        descriptionTextError = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_descriptionTextError)
        descriptionTextSuccess = styledAttrs.getString(R.styleable.CircularProgressLoadingSplashscreen_descriptionTextSuccess)
        styledAttrs.recycle()
    }

    // Calling this again re-applies the texts and style, while the indicator itself does nothing
    // if it is already in that state.
    fun showError() {
        binding.progressIndicator.showError()
        binding.watermarkText.text = statusTextError ?: ""
        binding.watermarkText.setTextAppearance(R.style.SplashTextError)
        binding.titleText.text = descriptionTextError ?: ""
    }

    fun showLoading() {
        binding.progressIndicator.showLoading()
        binding.watermarkText.text = statusTextLoading ?: ""
        binding.watermarkText.setTextAppearance(R.style.SplashTextLoading)
        binding.titleText.text = descriptionTextLoading ?: ""
    }

    fun showSuccess() {
        binding.progressIndicator.showSuccess()
        binding.watermarkText.text = statusTextSuccess ?: ""
        binding.watermarkText.setTextAppearance(R.style.SplashTextSuccess)
        binding.titleText.text = descriptionTextSuccess ?: ""
    }

    // Returning true without calling super keeps touches from reaching the child views and reports
    // them as handled, so they go no further.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Consume every touch event by returning true
        return true
    }

    // Forwarded to the indicator, which applies the icon at once only while loading or paused, and
    // otherwise at the next showLoading.
    fun setLoadingIcon(@DrawableRes icon: Int) {
        binding.progressIndicator.loadingIcon = icon
    }
}
