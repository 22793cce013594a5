/*
 * Launches the home screen as the system would and prints what it shows. The test installs three
 * fake launchable apps and starts the activity the manifest marks as launcher. On a first start it
 * plays the user's part in the list-management screen and then brings the home screen back. After
 * that it prints the texts of the toolbar, the cards and the opened menu. With native graphics it
 * also saves a screenshot.
 */
package com.teltatra.easyhome

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltatra.easyhome.activities.HomescreenListManagementActivity
import de.norlania.lib.view.SegmentedButtonActionBar
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The README's start command: runs the home screen as the system does and prints what it shows.
 * The host's part: a few launchable apps installed in the package manager. The user's part on the
 * first start: the app list opens, three apps are picked and confirmed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Each label becomes a package org.example.<label> with one launcher activity; the
        // returned components are the picks used later.
        val apps = listOf("Phone", "Messages", "Camera").map { installApp(context, it) }

        // The launcher intent, resolved from the manifest as the system does.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class name comes from the resolved activity, so the test follows whatever activity
        // the manifest declares as launcher.
        val launcherActivity = context.packageManager.resolveActivity(launchIntent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val homeController = Robolectric.buildActivity(
            Class.forName(launcherActivity.name) as Class<Activity>, launchIntent
        ).setup()
        idle()

        // First start: the app list management opens and asks for apps to add.
        val management = shadowOf(homeController.get()).nextStartedActivity
        // Only a first start opens the management screen; otherwise nextStartedActivity is null or
        // another activity and this step is skipped.
        if (management?.component?.className == HomescreenListManagementActivity::class.java.name) {
            val managementController = Robolectric.buildActivity(HomescreenListManagementActivity::class.java, management).setup()
            val add = shadowOf(managementController.get()).nextStartedActivityForResult
            // The same add request is answered once per app, each time with that app's class and
            // package, as if the picker had been used three times.
            apps.forEach { app ->
                shadowOf(managementController.get()).receiveResult(
                    add.intent, Activity.RESULT_OK,
                    Intent().putExtra("EXTRA_ACTIVITY_NAME", app.className).putExtra("EXTRA_PACKAGE_NAME", app.packageName)
                )
            }
            // The itemSubtitle view inside the segmented bar acts as the confirm button.
            managementController.get().findViewById<SegmentedButtonActionBar>(R.id.segmentedBar)
                .findViewById<View>(R.id.itemSubtitle).performClick()
            idle()
            // Pausing and resuming makes the home screen reload the list that was just saved.
            homeController.pause().resume()
        }
        idle()

        val home = homeController.get()
        println("== EasyHome home screen (${launcherActivity.name})")
        println("toolbar: " + texts(home.findViewById(R.id.toolbar)).joinToString(" | "))
        println("cards:   " + texts(home.findViewById(R.id.backgroundList)).joinToString(" | "))
        // The end image in the toolbar opens the menu, whose texts are printed next.
        home.findViewById<View>(R.id.endImage).performClick()
        idle()
        println("menu:    " + texts(home.findViewById(R.id.menu)).joinToString(" | "))

        // Drawing into a Bitmap gives real pixels only under native graphics, so the screenshot is
        // skipped in any other mode.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = home.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/screenshots/homescreen.png")
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        }
    }

    /** Waits for the background loading, then runs what it posted to the main thread. */
    private fun idle() {
        // Each round waits 50 ms of real time for background work and then advances the main
        // looper by 100 ms. Twenty rounds take at least one second of real time and two seconds of
        // looper time.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
    }

    /**
     * Walks the tree depth first and drops GONE views together with their children. Blank texts
     * are left out, while INVISIBLE views still count.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility == View.GONE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
