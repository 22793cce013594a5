/*
 * Checks LogManager's rules on log_file.xml in filesDir. Usage is logged once per day, and default
 * launcher changes are logged only when a resume finds a change. A full log of 1000 entries drops
 * its oldest entry for each new one, and a corrupt file starts fresh. Where a prefilled log is
 * needed it is written directly with Persister, and results are read back through readLogFile.
 */
package com.teltatra.easyhome.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import app.analytics.Log
import app.analytics.LogEntry
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import com.teltatra.easyhome.activities.HomescreenActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.simpleframework.xml.core.Persister

@RunWith(RobolectricTestRunner::class)
class LogManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The file the tests prefill or corrupt directly; LogManager reads and writes the same file.
     */
    private val logFile = File(context.filesDir, "log_file.xml")

    /** The app stamps entries with the wall clock; the framework's "today" follows the host clock, set to it. */
    @Before
    fun alignHostClock() {
        // Makes the framework clock agree with the host clock, so both see the same day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** Usage is logged once a day: again the same day adds nothing, a new day adds one. */
    @Test
    fun usageLoggedOncePerDay() {
        // One day before now, so the entry falls on the previous day.
        val yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        LogManager.logEvent(context, LogEntryType.EASYHOME_USED, timestamp = yesterday)
        LogManager.logEvent(context, LogEntryType.EASYHOME_USED)
        LogManager.logEvent(context, LogEntryType.EASYHOME_USED)
        // Yesterday's entry plus one for today; the second call today adds nothing.
        assertEquals(2, loggedCount(context, LogEntryType.EASYHOME_USED))
    }

    /** Each resume of the home screen checks the default launcher; only a change is logged. */
    @Test
    fun defaultLauncherChangeLoggedOnlyOnChange() {
        // The app is not yet the default launcher, so starting it logs no set event.
        val controller = startHome(context)
        assertEquals(0, loggedCount(context, LogEntryType.EASYHOME_SET_AS_DEFAULT_LAUNCHER))
        // A preferred HOME activity pointing at this app makes it the default launcher.
        context.packageManager.addPreferredActivity(
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) },
            IntentFilter.MATCH_CATEGORY_EMPTY, null, ComponentName(context, HomescreenActivity::class.java)
        )
        // Two resumes log the change once, because the second resume finds nothing new.
        controller.pause().resume().pause().resume()
        assertEquals(1, loggedCount(context, LogEntryType.EASYHOME_SET_AS_DEFAULT_LAUNCHER))
        assertEquals(0, loggedCount(context, LogEntryType.EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER))
        // Removing the preference is the opposite change, again logged only once over two resumes.
        context.packageManager.clearPackagePreferredActivities(context.packageName)
        controller.pause().resume().pause().resume()
        assertEquals(1, loggedCount(context, LogEntryType.EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER))
        // The start and all four resumes fall on one day, so usage is logged once.
        assertEquals(1, loggedCount(context, LogEntryType.EASYHOME_USED))
    }

    /** A full log drops its oldest entry for each new one. */
    @Test
    fun logKeepsAtMost1000Entries() {
        // Timestamps 0 to 999 fill the log to its cap, with entry 0 the oldest.
        val entries = (0 until 1000).map { LogEntry(LogEntryType.APP_INSTALLED, mutableListOf("app $it"), it.toLong()) }
        Persister().write(Log(entries.toMutableList()), logFile)
        LogManager.logEvent(context, LogEntryType.SYSTEM_SETTINGS_OPENED)
        val log = LogManager.readLogFile(context).logEntries
        assertEquals(1000, log.size)
        // One new entry pushes out entry 0, so entry 1 is now first and the new entry last.
        assertEquals(entries[1], log.first())
        assertEquals(LogEntryType.SYSTEM_SETTINGS_OPENED, log.last().logEntryType)
    }

    /** A corrupt log file reads as empty, is removed, and the next entry starts a fresh log. */
    @Test
    fun corruptLogFileStartsFresh() {
        // Unclosed XML that fails to parse.
        logFile.writeText("<log><log_entries><log-entry>broken")
        assertTrue(LogManager.readLogFile(context).logEntries.isEmpty())
        assertFalse(logFile.exists())
        LogManager.logEvent(context, LogEntryType.PASSWORD_SET)
        assertEquals(listOf(LogEntryType.PASSWORD_SET), LogManager.readLogFile(context).logEntries.map { it.logEntryType })
    }
}
