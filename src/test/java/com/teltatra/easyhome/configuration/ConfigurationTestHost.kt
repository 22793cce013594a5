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

/** Installs a launchable app in Robolectric's package manager, as the host would have it. */
fun installApp(context: Context, packageName: String, label: String): ComponentName {
    val packageManager = shadowOf(context.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    val component = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(
        component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
    )
    return component
}

/** The broadcast the companion app sends to this app's receiver, delivered as the system does. */
fun companionSends(context: Context, configurationUrl: String, gnu: String) {
    context.sendBroadcast(
        Intent(Intent.ACTION_SEND)
            .setComponent(ComponentName(context, ConfigurationBroadcastReceiver::class.java))
            .putExtra("EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA", configurationUrl)
            .putExtra("EXTRA_GNU_FROM_NORLANIA", gnu)
    )
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets background work finish and runs what it posted to the main thread, until [done] (bounded). */
fun idleUntil(done: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
