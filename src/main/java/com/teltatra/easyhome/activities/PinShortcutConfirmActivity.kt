/*
 * Handles a launcher pin-shortcut request. It reads the request from the starting intent, stores
 * the shortcut with its icon in the configuration, logs it by label, and accepts the request. It
 * then finishes and brings the home screen to the front.
 */
package com.teltatra.easyhome.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import app.homescreen.HomescreenListItem
import com.teltatra.easyhome.configuration.Configuration

/** Stores the pinned shortcut, accepts the pin request and brings [HomescreenActivity] to front */
class PinShortcutConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pinItemRequest = getSystemService(LauncherApps::class.java).getPinItemRequest(intent)
        val launcher = getSystemService(LauncherApps::class.java)
        // A missing request, or one carrying no shortcut info, stores and logs nothing. accept is
        // still called on any non-null request.
        pinItemRequest?.shortcutInfo?.also { shortcutInfo ->
            val drawable =
                launcher.getShortcutIconDrawable(
                    shortcutInfo,
                    0
                )
            val shortcut = HomescreenListItem.ShortcutItem.fromShortcutInfo(shortcutInfo, drawable)
            Configuration.storeShortcut(this, shortcut)
            LogManager.logEvent(this, LogEntryType.SHORTCUT_ADDED, "${shortcutInfo.shortLabel}")
        }
        pinItemRequest?.accept()
        // finish only marks the activity for closing, so the lines below still run and start
        // HomescreenActivity.
        finish()

        val intent = Intent(this, HomescreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }
}
