/*
 * Registers a fake app in Robolectric's package manager with a labelled package and one MAIN
 * activity in the given category, and returns that activity's component. For example, the label
 * "Phone" gives the package org.example.phone and the component org.example.phone.MainActivity.
 */
package com.teltatra.easyhome

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

/** Installs an app in Robolectric's package manager, as the host would have it, with one activity in [category]. */
fun installApp(
    context: Context,
    label: String,
    category: String = Intent.CATEGORY_LAUNCHER,
    packageName: String = "org.example.${label.lowercase()}"
): ComponentName {
    val packageManager = shadowOf(context.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    val component = ComponentName(packageName, "$packageName.MainActivity")
    // Adding the same app twice leaves a single activity entry.
    packageManager.addActivityIfNotPresent(component)
    // ACTION_MAIN plus the category is what launcher queries match; pass another category to hide
    // the app from them.
    packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    return component
}
