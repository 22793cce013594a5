/*
 * Helpers for the home screen tests. startHome builds HomescreenActivity with the package's launch
 * intent and lets background loading settle. idleUntil polls the main looper within a fixed bound.
 * texts collects visible text in layout order, and loggedCount counts the log entries of one type.
 */
package com.teltatra.easyhome.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import com.teltatra.easyhome.activities.HomescreenActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs background loading and what it posts to the main thread until [done] holds (bounded). */
fun idleUntil(done: () -> Boolean = { false }) {
    // At most 30 rounds of 50 ms real sleep and 100 ms of looper time. With the default condition
    // all rounds always run, which is how startHome waits.
    for (i in 0 until 30) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
    }
}

/** Starts the home screen with the launcher intent the system sends. */
fun startHome(context: Context): ActivityController<HomescreenActivity> =
    Robolectric.buildActivity(HomescreenActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName))
        .setup().also { idleUntil() }

/** The visible texts below [view], in layout order. */
fun texts(view: View): List<String> = when {
    // A GONE view hides its whole subtree, so none of its texts count.
    view.visibility == View.GONE -> emptyList()
    // Blank texts are dropped so empty labels do not shift the indexes tests compare.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Reads and parses the whole log file on each call.
 */
fun loggedCount(context: Context, type: LogEntryType) =
    LogManager.readLogFile(context).logEntries.count { it.logEntryType == type }
