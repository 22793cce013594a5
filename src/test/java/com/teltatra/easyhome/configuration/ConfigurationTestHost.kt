/*
 * Shared helpers for the configuration tests. companionSends delivers the companion's broadcast
 * and drains the main looper, so the receiver has run when it returns. idleUntil polls, within a
 * fixed bound, for work that finishes on background threads.
 */
package com.teltatra.easyhome.configuration

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The broadcast the companion app sends to this app's receiver, delivered as the system does. */
fun companionSends(context: Context, configurationUrl: String, gnu: String) {
    context.sendBroadcast(
        Intent(Intent.ACTION_SEND)
            .setComponent(ComponentName(context, ConfigurationBroadcastReceiver::class.java))
            .putExtra("EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA", configurationUrl)
            .putExtra("EXTRA_GNU_FROM_NORLANIA", gnu)
    )
    // The broadcast is queued on the main looper; idling it runs the receiver before the caller
    // reads what was stored.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets background work finish and runs what it posted to the main thread, until [done] (bounded). */
fun idleUntil(done: () -> Boolean): Boolean {
    // At most 100 rounds of 100 ms of looper time plus a 50 ms real sleep. Returning false
    // afterwards lets the caller's assertTrue fail instead of hanging.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        // The real sleep gives background threads time to post their results, which idleFor alone
        // would not wait for.
        Thread.sleep(50)
    }
    return false
}
