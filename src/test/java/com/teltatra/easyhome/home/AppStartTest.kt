/*
 * Checks that the application Robolectric creates from the manifest logs the install event once,
 * and that calling onCreate again on the same object adds no second entry. Counts come from
 * loggedCount over the log file.
 */
package com.teltatra.easyhome.home

import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.EasyHome2Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** The application created from the manifest logs the install; a second start does not repeat it. */
    @Test
    fun applicationLogsInstallOnce() {
        val app = RuntimeEnvironment.getApplication() as EasyHome2Application
        assertEquals(1, loggedCount(app, LogEntryType.EASYHOME_INSTALLED))
        // Repeats the start on the same application object, so the second run sees the first one's
        // log entry.
        app.onCreate()
        assertEquals(1, loggedCount(app, LogEntryType.EASYHOME_INSTALLED))
    }
}
