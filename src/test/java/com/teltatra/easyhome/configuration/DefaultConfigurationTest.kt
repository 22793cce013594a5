/*
 * Drives the home screen's menu entry for loading the default configuration from end to end. A JDK
 * HttpServer on the loopback address serves a serialized Configuration and a PNG logo.
 * companionSends stores the URL and device number, then the activity is started and the entry
 * tapped. Every request is recorded with its device-number header, so the tests can check what was
 * fetched and with which number. Results are awaited with idleUntil because loading runs in the
 * background and posts back to the main thread.
 */
package com.teltatra.easyhome.configuration

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import com.sun.net.httpserver.HttpServer
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.HomescreenActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.StringWriter
import javax.imageio.ImageIO
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.simpleframework.xml.core.Persister
import com.teltatra.easyhome.installApp

/**
 * The menu's "Load default configuration" fetches the configuration from the URL the
 * companion app sent (served here by a local HTTP server on 127.0.0.1), with the device number.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultConfigurationTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port; url() reads the bound port back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * Appended on the server's handler thread, hence the synchronized block in the handler.
     */
    private val requests = mutableListOf<String>()
    /**
     * One app here is never installed and the other matches the Phone app the success test
     * installs, so the log reports one of two missing. The logo URL points back at this server.
     */
    private val served = Configuration(
        availableApps = mutableListOf(App("org.example.gone.Main", "org.example.gone", 0), App("org.example.phone.MainActivity", "org.example.phone", 1)),
        availableSections = mutableListOf(MenuSection(MenuSection.Type.TECHNICAL, mutableListOf(MenuItem(MenuItem.Type.DEFAULT_CONFIG)))),
        branding = Branding(url("/easyhome/logo.png"), false)
    )

    @Before
    fun startServer() {
        // Serialized with the same Persister the app reads with, so a correct download reads back
        // equal to served.
        val xml = StringWriter().also { Persister().write(served, it) }.toString().toByteArray()
        // A real 8x8 PNG, so the logo download yields a valid image file.
        val logo = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        server.createContext("/") { exchange ->
            synchronized(requests) { requests += "${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Norlania-GNU")}" }
            // Only these two paths have bodies; any other path gets 404 with length -1, which
            // means no body.
            val body = mapOf("/easyhome/default.xml" to xml, "/easyhome/logo.png" to logo)[exchange.requestURI.path]
            if (body != null) {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String, port: Int = server.address.port) = "http://127.0.0.1:$port$path"

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     */
    private fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun startHomescreenAndTapMenuEntry(): HomescreenActivity {
        val activity = Robolectric.buildActivity(HomescreenActivity::class.java).setup().get()
        // A click on endImage opens the side menu.
        activity.findViewById<View>(R.id.endImage).performClick()
        tapMenuEntry(activity)
        return activity
    }

    private fun tapMenuEntry(activity: HomescreenActivity) {
        val title = context.getString(R.string.global_offcanvas_menu_entry_load_config)
        // The menu fills asynchronously, so the entry is polled for first; the click then goes to
        // its row, the text's parent.
        assertTrue(idleUntil { findText(activity.findViewById(R.id.menu), title) != null })
        (findText(activity.findViewById(R.id.menu), title)!!.parent as View).performClick()
    }

    private fun logged(type: LogEntryType) = LogManager.readLogFile(context).logEntries.filter { it.logEntryType == type }

    @Test
    fun menuEntryStoresTheConfigurationFromTheCompanionsUrl() {
        installApp(context, "Phone")
        companionSends(context, url("/easyhome/default.xml"), "4711")

        val activity = startHomescreenAndTapMenuEntry()
        val cards = activity.findViewById<android.widget.ListView>(R.id.backgroundList)
        val splash = activity.findViewById<View>(R.id.splashscreen)
        // Success shows as one card, the only installed app, together with a hidden splash screen.
        assertTrue(idleUntil { cards.adapter.count == 1 && splash.visibility == View.GONE })

        // The logo lands as logo.png in filesDir and may finish after the configuration itself.
        assertTrue(idleUntil { File(context.filesDir, "logo.png").exists() })
        // The configuration is fetched first, carrying the device number in its header.
        assertEquals("/easyhome/default.xml 4711", requests.first())
        assertEquals(served, Configuration.getConfiguration(context))
        assertEquals(1, logged(LogEntryType.DEFAULT_CONFIGURATION_LOADED).size)
        // The formatted entry reads one missing out of the served list's size, two.
        assertEquals(
            context.getString(R.string.lw_info_default_config_apps_not_installed, "1", "${served.availableApps!!.size}"),
            logged(LogEntryType.DEFAULT_CONFIGURATION_APPS_NOT_INSTALLED).single().toDisplayString(context)
        )
        // After a load, the menu entry switches to its reload title.
        val reload = context.getString(R.string.global_offcanvas_menu_entry_reload_config)
        assertTrue(idleUntil { findText(activity.findViewById(R.id.menu), reload) != null })
    }

    @Test
    fun failingUrlIsOnlyLogged() {
        companionSends(context, url("/easyhome/missing.xml"), "4711")
        val activity = startHomescreenAndTapMenuEntry()
        // A 404 produces exactly one could-not-be-loaded entry.
        assertTrue(idleUntil { logged(LogEntryType.DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED).size == 1 })
        // Only logged: the splash stays away, so the home screen stays usable.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splashscreen).visibility)
        // A single request: nothing is retried, and no logo is fetched for a failed configuration.
        assertEquals(mutableListOf("/easyhome/missing.xml 4711"), requests)

        // A closed port on 127.0.0.1: the connection itself fails.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        companionSends(context, url("/easyhome/default.xml", closedPort), "4711")
        tapMenuEntry(activity)
        // The connection failure adds a second entry of the same type.
        assertTrue(idleUntil { logged(LogEntryType.DEFAULT_CONFIGURATION_COULD_NOT_BE_LOADED).size == 2 })
    }
}
