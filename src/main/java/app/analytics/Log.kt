/*
 * Wraps the entry list that Simple XML serialises; addEntry appends in place and returns this Log.
 */
package app.analytics

import org.simpleframework.xml.ElementList

data class Log(
    @field:ElementList(name = "log_entries") @param:ElementList(name = "log_entries")
    val logEntries: MutableList<LogEntry> = mutableListOf()
) {
    fun addEntry(logEntry: LogEntry): Log = apply { logEntries += logEntry }
}
