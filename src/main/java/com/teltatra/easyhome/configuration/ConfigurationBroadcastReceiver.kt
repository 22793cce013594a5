/*
 * Receives configuration values that another app sends as broadcast extras and stores them through
 * Configuration, and also sends the broadcast that asks that app for them.
 * sendNorlaniaSendRequestBroadcast sends a SEND broadcast carrying a request flag, and the answer
 * is expected back in onReceive, which stores whichever extras are present.
 */
package com.teltatra.easyhome.configuration

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class ConfigurationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Each extra is handled on its own, so an intent can carry either, both or neither; an
        // extra that is present with a null value is still passed to the setter.
        if (intent.hasExtra(EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA)) {
            val configURL = intent.getStringExtra(EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA)
            Configuration.setDefaultConfigurationURL(
                context,
                configURL
            )
        }
        if (intent.hasExtra(EXTRA_GNU_FROM_NORLANIA)) {
            val gnu = intent.getStringExtra(EXTRA_GNU_FROM_NORLANIA)
            // A null value is compared as empty text and is still stored. Only a value that trims
            // to exactly "n/a", such as " n/a ", is skipped, which leaves the stored value
            // unchanged.
            if((gnu ?: "").trim() != "n/a") {
                Configuration.setDeviceGNU(context, gnu)
            }
        }
    }

    companion object {
        private const val EXTRA_EASYHOME_SEND_REQUEST = "EXTRA_EASYHOME_SEND_REQUEST"
        private const val EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA = "EXTRA_EASYHOME_CONFIG_URL_FROM_NORLANIA"
        private const val EXTRA_GNU_FROM_NORLANIA = "EXTRA_GNU_FROM_NORLANIA"

        private const val norlaniaEasyHomeBroadcastReceiver = "de.norlania.f3.io.EasyHomeBroadcastReceiver"

        fun sendNorlaniaSendRequestBroadcast(context: Context) {
            val intent = Intent("android.intent.action.SEND")
            // With no variant installed, the intent gets no component and goes out as an implicit
            // broadcast with only the action. Otherwise it targets the receiver class in the first
            // listed package.
            Configuration.installedNorlaniaVariants(context).firstOrNull()?.let { appPackageName ->
                intent.component = ComponentName(
                    appPackageName,
                    norlaniaEasyHomeBroadcastReceiver
                )
            }
            intent.putExtra(
                EXTRA_EASYHOME_SEND_REQUEST,
                true
            )
            context.sendBroadcast(intent)
        }
    }
}
