/*
 * Checks both directions of the link to the companion app through ConfigurationBroadcastReceiver.
 * For incoming data, companionSends delivers the broadcast and the stored URL and device number
 * are read back through Configuration's getters. For outgoing data, the send request is captured
 * from the shadow context's broadcast list, once with no companion package installed and once with
 * one that declares the receiver.
 */
package com.teltatra.easyhome.configuration

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.PackageGidsShadow

/** The link to the companion app (configuration URL and device number by broadcast). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PackageGidsShadow::class])
class CompanionLinkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun receiverStoresUrlAndDeviceNumberButNotAnUnknownNumber() {
        companionSends(context, "http://127.0.0.1/first.xml", "4711")
        assertEquals("http://127.0.0.1/first.xml", Configuration.getDefaultConfigurationURL(context))
        assertEquals("4711", Configuration.getDeviceGNU(context))

        // The second broadcast still replaces the URL, but its placeholder device number, padded
        // with spaces, leaves the number stored by the first broadcast in place.
        companionSends(context, "http://127.0.0.1/second.xml", " n/a ")
        assertEquals("http://127.0.0.1/second.xml", Configuration.getDefaultConfigurationURL(context))
        assertEquals("4711", Configuration.getDeviceGNU(context))
    }

    @Test
    fun requestGoesToTheInstalledCompanionsReceiver() {
        // No companion installed: the request goes out to any receiver of the action.
        ConfigurationBroadcastReceiver.sendNorlaniaSendRequestBroadcast(context)

        val companion = "de.norlania.f3.de.socis.dev"
        // Installing a package whose receivers array holds this component is what makes the second
        // request address that receiver explicitly.
        val receiver = ActivityInfo().apply { packageName = companion; name = "de.norlania.f3.io.EasyHomeBroadcastReceiver" }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = companion
            applicationInfo = ApplicationInfo().apply { packageName = companion }
            receivers = arrayOf(receiver)
        })
        ConfigurationBroadcastReceiver.sendNorlaniaSendRequestBroadcast(context)

        // Only broadcasts carrying the send-request extra are kept. Both use ACTION_SEND and
        // differ only in their component: null before the install, the installed receiver after
        // it.
        val requests = shadowOf(context).broadcastIntents.filter { it.getBooleanExtra("EXTRA_EASYHOME_SEND_REQUEST", false) }
        assertEquals(listOf(Intent.ACTION_SEND, Intent.ACTION_SEND), requests.map { it.action })
        assertEquals(listOf(null, ComponentName(companion, receiver.name)), requests.map { it.component })
    }
}
