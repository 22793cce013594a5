/*
 * Keeps an XML event log, log_file.xml in the app's files directory, and decides which events
 * reach it. In logEvent, four EasyHome types must first pass a check backed by default
 * SharedPreferences and the current file; all other types are written unconditionally. Each write
 * reads the whole file, appends, trims the oldest past 1000 and rewrites it, and a file that
 * cannot be parsed is deleted and treated as empty.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import app.text.editPreferences
import app.text.getDefaultPreferences
import app.text.hasDefaultHome
import app.text.isToday
import timber.log.Timber
import java.io.File
import org.simpleframework.xml.core.Persister

/**
 * Manager for modifying log file
 */
object LogManager {

    /**
     * This key literal is repeated in putIsDefaultLauncher; the two must match for the set and
     * removed checks to see their own writes.
     */
    private fun getIsDefaultLauncher(context: Context) =
        context.getDefaultPreferences().getBoolean("EASY_HOME_IS_DEFAULT_LAUNCHER", false)

    private const val PREF_KEY_LAST_USAGE_LOG_TIME = "LAST_TIME_EASY_HOME_USAGE_WAS_LOGGED"

    private fun getLastUsageLogTime(context: Context) = context.getDefaultPreferences()
        .getLong(PREF_KEY_LAST_USAGE_LOG_TIME, 0)

    private fun SharedPreferences.Editor.putIsDefaultLauncher(isDefaultLauncher: Boolean) =
        putBoolean("EASY_HOME_IS_DEFAULT_LAUNCHER", isDefaultLauncher)

    private fun SharedPreferences.Editor.putLastUsageLogTime(time: Long) =
        putLong(PREF_KEY_LAST_USAGE_LOG_TIME, time)

    // usage is logged at most once per day
    private fun isUsageToLog(context: Context, timestamp : Long) =
        if (!isToday(getLastUsageLogTime(context))) {
            // The passed timestamp is saved before the file check, so later calls on the same day
            // return false at the preference check without reading the file.
            saveLastUsageTime(context, timestamp)
            // The file check still blocks a second entry when the preference was cleared but a
            // usage entry dated today already exists.
            readLogFile(context).logEntries
                .any { it.logEntryType == LogEntry.LogEntryType.EASYHOME_USED && isToday(it.timestamp) }
                .not()
        } else false

    /**
     * check install event does not get logged multiple times
     * @return true if not already logged. false if it is
     */
    private fun isInstallNotLogged(context: Context) =
        readLogFile(context).logEntries.none { it.logEntryType == LogEntry.LogEntryType.EASYHOME_INSTALLED }

    // check changed to default is not duplicated
    private fun checkSetAsDefault(context: Context): Boolean =
        if (!getIsDefaultLauncher(context) && context.hasDefaultHome()){
            // The flag is saved before the entry is appended, so a failed write does not cause
            // this transition to be logged again.
            saveIsDefaultLauncher(context, true)
            true
        } else false

    // check removed from default launcher is not duplicated
    private fun checkRemovedAsDefault(context: Context): Boolean =
        if (getIsDefaultLauncher(context) && !context.hasDefaultHome()) {
            saveIsDefaultLauncher(context, false)
            true
        } else false


    private fun saveIsDefaultLauncher(context: Context, isDefaultLauncher: Boolean) {
        context.editPreferences { putIsDefaultLauncher(isDefaultLauncher) }
    }

    private fun saveLastUsageTime(context: Context, time : Long) {
        context.editPreferences { putLastUsageLogTime(time) }
    }

    /**
     * Appends a new entry to the log file
     */
    private fun appendToLog(context: Context, logEntry: LogEntry) {
        val logFile = File(context.filesDir, "log_file.xml")
        try {
            val log =
                readLogFile(context).addEntry(logEntry)
            // Entries are appended at the end, so index 0 is the oldest; with 1000 stored, adding
            // one gives 1001 and the oldest is removed.
            if(log.logEntries.size > 1000) {
                log.logEntries.removeAt(0)
            }
            // The whole file is rewritten; an exception here is only reported through Timber and
            // the entry is lost.
            Persister().write(log, logFile)
        } catch (e: Exception) {
            Timber.w(
                e,
                "Could not write $logEntry to the log file"
            )
        }
    }

    /**
     * Adds the given entry to the log file
     */
    fun logEvent(
        context: Context,
        logEntryType: LogEntry.LogEntryType,
        vararg infos: String,
        timestamp: Long = System.currentTimeMillis()
    ) {
        if (when (logEntryType) {
                LogEntry.LogEntryType.EASYHOME_INSTALLED -> isInstallNotLogged(context)
                LogEntry.LogEntryType.EASYHOME_USED -> isUsageToLog(context, timestamp)
                LogEntry.LogEntryType.EASYHOME_SET_AS_DEFAULT_LAUNCHER -> checkSetAsDefault(context)
                LogEntry.LogEntryType.EASYHOME_REMOVED_AS_DEFAULT_LAUNCHER -> checkRemovedAsDefault(context)
                else -> true }
        ) {
            // The varargs are copied into the entry's list; a call with no infos stores an empty
            // list, not null.
            appendToLog(context, LogEntry(logEntryType, infos.toMutableList(), timestamp))
        }
    }

    /**
     * Reads the log file. A corrupt file is deleted without prompting the user.
     */
    fun readLogFile(context: Context): Log {
        val logFile = File(context.filesDir, "log_file.xml")
        return if (logFile.exists()) {
            try {
                Persister().read(Log::class.java, logFile)
            } catch (e: Exception) {
                Timber.w(e, "Could not read log file")
                // After the deletion, the next append starts a new log holding only that entry.
                logFile.delete()
                Log()
            }
        } else Log()
    }
}
