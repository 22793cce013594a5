/*
 * Helpers shared by the screen tests. rows() idles the main looper through idleUntil, then
 * measures and lays the list out at a fixed 1080 by 4000 size, so its child views exist before
 * they are read. listView() finds an activity's one ListView through viewsOf, and loggedEvents
 * reads back the app's log entries.
 */
package com.teltatra.easyhome.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ListView
import app.analytics.LogEntry
import app.analytics.LogManager
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (and lets background coroutines finish) until the condition holds. */
fun idleUntil(condition: () -> Boolean = { true }): Boolean {
    // At most 40 rounds of idling and a 50 ms sleep, about two seconds, before one last check of
    // the condition.
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    return condition()
}

/** The log entries the app wrote to log_file.xml, as (type, display text). */
fun loggedEvents(context: Context): List<Pair<LogEntry.LogEntryType, String>> =
    LogManager.readLogFile(context).logEntries.map { it.logEntryType to it.toDisplayString(context) }

/** The rows a list view shows after layout. */
fun ListView.rows(): List<View> {
    idleUntil()
    // Exact specs force a layout even without a real window; the 4000 height gives every row of
    // these short lists room to become a child.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The views of one type in a view hierarchy, in layout order. */
fun <T : View> View.viewsOf(type: Class<T>): List<T> =
    listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) + ((this as? android.view.ViewGroup)?.let { group ->
        (0 until group.childCount).flatMap { group.getChildAt(it).viewsOf(type) }
    } ?: emptyList())

/** The one list view an activity shows. */
fun android.app.Activity.listView(): ListView = window.decorView.viewsOf(ListView::class.java).single()
