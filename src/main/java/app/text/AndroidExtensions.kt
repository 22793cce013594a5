/*
 * Collects extension helpers for Android types: keyboard control, string formatting and wrapping,
 * drawable-to-bitmap conversion, preference access, system queries, list and adapter conveniences,
 * and thread hopping with coroutines. The functions are stateless and independent, except that
 * wrapFirstMatch builds on insertAt and formatSingle builds on formatWithArgs. Every call works on
 * the receiver or context passed in.
 */
package app.text

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Process
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Opens or closes the on screen keyboard depending on if it is open
 */
@SuppressLint("WrongConstant")
fun Activity.toggleKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Returns a formatted string based on a format with one %s in it.
 */
fun Context.getFormattedString(format: Int, text: String): String {
    // The argument is passed to String.format. For a resource with two placeholders, the second
    // has no argument and String.format throws.
    return String.format(getString(format), text)
}

/**
 * Replaces the first occurrence of [valueToFind] with a wrapped [valueToFind] with [prefix] and [suffix].
 */
fun String.wrapFirstMatch(valueToFind: String, prefix: String, suffix: String, ignoreCase: Boolean): String {
    // Blank values include empty ones, and both are left unwrapped.
    if (valueToFind.isBlank() || valueToFind.isEmpty()) return this
    // With ignoreCase, "Hello World".wrapFirstMatch("world", "<b>", "</b>", true) gives "Hello
    // <b>World</b>". The inserts use the index, so the text keeps its original case.
    val index = indexOf(valueToFind, startIndex = 0, ignoreCase = ignoreCase)
    // indexOf returns -1 when there is no match, and the string is then returned unchanged.
    if (index < 0) return this
    // The suffix goes after the prefix and the match. For example, in "hello world", wrapping
    // "world" with "<b>" puts the match at 6, so the suffix is inserted at 6 + 3 + 5 = 14.
    return insertAt(index, prefix)
            .insertAt(index + prefix.length + valueToFind.length, suffix)
}

/**
 * Converts a drawable to a bitmap for use when sharing drawable images
 */
fun Drawable.toBitmap(): Bitmap {
    // A BitmapDrawable that already holds a bitmap returns that bitmap instead of being drawn
    // again.
    if (this is BitmapDrawable) {
        if (bitmap != null) {
            // The drawable's own bitmap is returned as it is, at the bitmap's size rather than the
            // intrinsic size.
            return bitmap
        }
    }

    val bitmap: Bitmap
    // Drawables with no intrinsic size, such as plain colours, are drawn into a 1x1 bitmap.
    if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
    } else {
        // ARGB_8888 keeps the alpha channel, so transparent parts of the drawable stay
        // transparent.
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    }

    val canvas = Canvas(bitmap)
    // Bounds must match the canvas, or the drawable draws at whatever bounds it had before.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

/**
 * Draws a bitmap to a given size from a drawable.
 *
 * @param width  The number of pixels to stretch across horizontally.
 * @param height The number of pixels to stretch across vertically.
 * @return The stretched bitmap.
 */
fun Drawable.drawToBitmap(width: Int, height: Int): Bitmap {
    val canvas = Canvas()
    // A width or height of zero or less makes createBitmap throw IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    canvas.setBitmap(bitmap)
    // Setting the bounds to the target size is what stretches the drawable across the whole
    // bitmap.
    setBounds(0, 0, width, height)
    // The drawable keeps the new bounds after this call.
    draw(canvas)
    return bitmap
}

/**
 * Loads the icon for an AppWidgetProviderInfo object.
 *
 * @param context The context to use.
 * @param density The device pixel density.
 * @return The icon.
 */
fun AppWidgetProviderInfo.loadWidgetIcon(context: Context, density: Int): Drawable {
    return this.loadIcon(context, density)
}

/**
 * Loads the formatted label for an AppWidgetProviderInfo object.
 *
 * @param context The context to use.
 * @return The label
 */
fun AppWidgetProviderInfo.loadWidgetLabel(context: Context): String {
    // The label is loaded through the package manager, so it comes in the provider's display
    // language.
    return this.loadLabel(context.packageManager)
}

/**
 * Opens the default preferences editor and applies the changes specified in the lambda function.
 */
fun Context.editPreferences(putValues: SharedPreferences.Editor.() -> Unit) {
    // The inner apply is the Kotlin scope function. The outer apply() is the editor's asynchronous
    // commit.
    getDefaultPreferences().edit().apply {
        // All values set in putValues are saved together in a single edit.
        putValues()
    }.apply()
}

/**
 * Returns the default shared preferences.
 */
fun Context.getDefaultPreferences(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(this)
}

/**
 * Finds a user readable settings entry for the given [stringIdentifier] identifier.
 *
 * Exceptions will be thrown from this method if the identifier is not present in the settings app and will have to be handled.
 */
fun Context.getSettingsString(stringIdentifier: String): String? {
    // Throws NameNotFoundException if the settings package is not installed.
    val settingsResources = packageManager.getResourcesForApplication("com.android.settings")
    // getIdentifier returns 0 when the settings app has no string of that name.
    val id = settingsResources.getIdentifier("com.android.settings:string/$stringIdentifier", null, null)
    // The CharSequence is turned into a plain String, so any styling spans are lost.
    return packageManager.getText("com.android.settings", id, null)?.toString()
}

/**
 * @return true if the application has permission to access usage stats.
 */
fun Context.hasUsageStatsPermission(): Boolean {
    val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // Only MODE_ALLOWED counts as granted, so a default or ignored mode returns false.
    val mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), packageName)
    // Even so, the check needs the app-ops service, and the cast fails if getSystemService returns
    // null.
    return mode == AppOpsManager.MODE_ALLOWED
}

/**
 * With no focused view there is no window token to pass, so nothing is hidden.
 */
fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Inserts the given [text] at the [index] of the string and returns a new string.
 */
fun String.insertAt(index: Int, text: String): String {
    // Requires index in 0..length, otherwise substring throws.
    return this.substring(0 until index) + text + this.substring(index)
}

/**
 * Posts this function to run after the given delay in milliseconds.
 */
fun (() -> Unit).postDelayed(delayMillis: Int = 100) {
    // Handler() binds to the calling thread's Looper, so this must be called from a thread that
    // has one.
    Handler().postDelayed({ this() }, delayMillis.toLong())
}

/**
 * Returns whether this app is currently the default Home app.
 */
fun Context.hasDefaultHome(): Boolean {
    // The filter matches only the MAIN action with the HOME category, which is how the system
    // picks a launcher.
    val intentFilters = arrayListOf(IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_HOME)
    })
    val activities = arrayListOf<ComponentName>()
    // Only preferred activities owned by this package are collected, so a non-empty result means
    // this app is set as the preferred HOME handler.
    packageManager.getPreferredActivities(intentFilters, activities, packageName)
    // Any preferred HOME entry for this package means this app is the chosen launcher.
    return activities.isNotEmpty()
}

/**
 * Returns whether the content is currently scrolled to the top.
 */
fun ListView.isScrolledToTop() = childCount == 0 || getChildAt(0).top - paddingTop == 0

/**
 * Returns true if the given time is on the same day as today
 */
fun isToday(time: Long) =
        DateUtils.isToday(time)

/**
 * Measures the view against the display size and returns a pair containing the measured width and height.
 */
fun View.measureView(): Pair<Int, Int> {
    // For other contexts nothing is measured, and the returned values are whatever the last
    // measurement left.
    if (context is AppCompatActivity) {
        val activity = context as AppCompatActivity
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // AT_MOST lets the view take up to the full display width and height while wrapping its
        // content.
        measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST))
    } else {
        Timber.i("No valid context found for measuring view. Returning default")
    }
    // The pair is (width, height), in pixels.
    return measuredWidth to measuredHeight
}

/**
 * A convenience extension method to parse HTML.
 */
@Suppress("DEPRECATION")
fun String.fromHtml() = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

/**
 * A convenience extension method in order to use `format` directly on [String] objects.
 *
 * The formatter will be formatted with an argument of one object.
 */
fun String.formatSingle(text: String) = this.formatWithArgs(listOf(text))

/**
 * A convenience extension method in order to use `format` directly on [String] objects.
 */
fun String.formatWithArgs(text: List<CharSequence>): String {
    // The list is spread as varargs. For example, "%s of %s".formatWithArgs(listOf("1", "3"))
    // gives "1 of 3".
    return String.format(this, *text.toTypedArray())
}

/**
 * A convenience extension method in order to remove the last item from a list.
 */
fun <T> MutableList<T>.removeLast() {
    // Does nothing on an empty list.
    if (this.isNotEmpty()) {
        // The last index is size - 1. For example, on [a, b, c] it removes c.
        this.removeAt(this.size - 1)
    }
}

/**
 * A convenience extension method in order to replace all items in an [ArrayAdapter] with those in a list.
 * This method ensures that the adapter knows the underlying data has changed.
 *
 * @param newContent A list of items to be placed in the ArrayAdapter
 */
fun <T> ArrayAdapter<T>.replaceAll(newContent: List<T>) {
    // Replacing the contents and then notifying keeps the list view in step with the adapter.
    clear()
    // clear comes first, so the new content replaces the old items rather than being appended to
    // them.
    addAll(newContent)
    notifyDataSetChanged()
}

/**
 * A convenience method for running this function on [Dispatchers.IO],
 * and then the remaining [block] method on the main thread once it has finished.
 */
fun (() -> Unit).runSuspendThen(block: () -> Unit) =
    CoroutineScope(Dispatchers.Main).launch {
        // Waits for the receiver to finish on the IO dispatcher before running the block back on
        // the main thread.
        withContext(Dispatchers.IO) {
            async {
                // If the receiver throws, the exception leaves withContext and block is never run.
                this@runSuspendThen()
            }
        }.join()
        // This runs on the main dispatcher, so block may touch views.
        block()
    }

/**
 * A safe extension method to unregister a broadcast receiver, as in many cases this can throw
 * an [IllegalArgumentException] which is not particularly recoverable.
 */
fun Context.unregisterSafely(broadcastReceiver: BroadcastReceiver) {
    try {
        // Unregistering a receiver that was never registered, or was already unregistered, is the
        // case caught below.
        unregisterReceiver(broadcastReceiver)
    } catch (ex: IllegalArgumentException) {
        // The broadcast receiver wasn't registered, so this shouldn't happen -- but we don't want
        // to crash
        Timber.e(ex)
    }
}

/**
 * Scrolls the content to the top
 */
fun ListView.scrollToTop() {
    // Scrolling is animated, so the list reaches the top a moment after the call returns.
    smoothScrollToPosition(0)
}

/**
 * A simple extension method for removing boilerplate when setting a background resource by reflection
 */
fun RemoteViews.setBackgroundResource(viewId: Int, value: Int) {
    // The view's setBackgroundResource method is called by name with the resource id when the
    // RemoteViews are applied.
    setInt(viewId, "setBackgroundResource", value)
}

/**
 * Listens to text changes in a text field, invoking [onTextChanged] only on every other change.
 */
fun TextView.setOnTextChanged(onTextChanged: () -> Unit) {
    // The flag flips on every change, so the callback runs on the 1st, 3rd, 5th… change and is
    // skipped on the 2nd, 4th….
    addTextChangedListener(object : TextWatcher {
        // The flag starts false, so the very first change runs the callback.
        private var textChangeFlag = false

        private fun toggleTextChangeFlag() {
            textChangeFlag = !textChangeFlag
        }

        override fun afterTextChanged(s: Editable?) {
            // For example, three changes in a row fire, skip and fire.
            if (!textChangeFlag) {
                toggleTextChangeFlag()
                onTextChanged()
            } else {
                toggleTextChangeFlag()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })
}
