/*
 * Shows the analytics log as a list sorted from oldest to newest and scrolled to the newest entry.
 * When isNorlaniaInstalled returns false, only password, usage and installation entries are kept.
 */
package com.teltatra.easyhome.activities

import android.os.Bundle
import app.analytics.LogEntry
import app.analytics.LogEntry.LogEntryType.*
import app.analytics.LogManager
import app.homescreen.adapter.EventLogAdapter
import com.teltatra.easyhome.configuration.Configuration
import view.bindings.ListWithToolbarBinding
import androidx.appcompat.app.AppCompatActivity

class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListWithToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val log = if(Configuration.isNorlaniaInstalled.invoke(this))
            LogManager.readLogFile(this).logEntries
        else
            LogManager.readLogFile(this).logEntries
                    .filter { e -> listOf(PASSWORD_WAS_CORRECT, PASSWORD_WAS_WRONG, EASYHOME_USED, EASYHOME_INSTALLED, PASSWORD_SET, PASSWORD_UNSET, PASSWORD_CHANGED).contains(e.logEntryType) }

        // sortedWith is stable, so entries with equal timestamps keep their order from the log
        // file.
        log.sortedWith(EntryComparator()).run{
            binding.listView.adapter = EventLogAdapter(this@LogActivity).apply {
                addAll(this@run)
            }
            // Selecting count - 1 scrolls to the newest entry; an empty log passes -1.
            binding.listView.setSelection(binding.listView.adapter.count - 1)
        }
    }

    class EntryComparator : Comparator<LogEntry> {
        override fun compare(a: LogEntry, b: LogEntry): Int{
            // Ascending order puts the earliest timestamp first.
            return compareValues(a.timestamp, b.timestamp)
        }
    }
}
