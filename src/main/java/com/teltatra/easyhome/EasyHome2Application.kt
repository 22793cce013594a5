/*
 * At application start, plants a Timber tree that accepts only info, warning and error messages,
 * then records an install event stamped with the package's first install time rather than the
 * current time.
 */
package com.teltatra.easyhome

import android.app.Application
import android.util.Log
import app.analytics.LogEntry
import app.analytics.LogManager
import timber.log.Timber

class EasyHome2Application : Application() {
    override fun onCreate() {
        super.onCreate()
        // initialize logging
        Timber.plant(ReleaseLogTree())

        // store install time of easyhome for logging purposes
        val firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime
        LogManager.logEvent(
            this,
            LogEntry.LogEntryType.EASYHOME_INSTALLED,
            timestamp = firstInstallTime
        )
    }

    class ReleaseLogTree : Timber.Tree() {
        /**
         * Debug and verbose calls are rejected here, before log is ever reached.
         */
        override fun isLoggable(tag: String?, priority: Int): Boolean {
            return listOf(Log.INFO, Log.WARN, Log.ERROR).contains(priority)
        }

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // do nothing
        }
    }
}
