/*
 * Keeps a newest-first list of at most five call forwarding targets in an XML file in the app's
 * private files directory, serialized with Simple XML. Nothing is cached: store and remove each
 * read the whole list through get, change it in memory and rewrite the whole file with
 * writeToFile. A missing file reads as an empty list.
 */
package com.teltatra.easyhome.callforwarding

import android.content.Context
import app.text.removeLast
import com.teltatra.easyhome.configuration.CallForwardingTarget
import java.io.File
import java.io.FileNotFoundException
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

/**
 * strict = false lets reading skip XML elements that have no matching field.
 */
@Root(name = "call-forwarding-recent-targets", strict = false)
data class CallForwardingRecentTargets (
        @field:ElementList(required = false, inline = true)
        var recentTargets: List<CallForwardingTarget>? = null
) {
    companion object {
        /**
         * With five targets already stored, store adds a sixth at the front and then drops the
         * last entry, so five remain.
         */
        private const val maxSize = 5

        private fun getFile(context: Context): File {
            val filePath = context.filesDir.path + File.separator + "call_forwarding_recent_targets.xml"
            return File(filePath)
        }
        private fun writeToFile(context: Context, recentTargets: MutableList<CallForwardingTarget>) {
            val callForwardingRecentTargets = CallForwardingRecentTargets(recentTargets)
            val serializer = Persister()
            serializer.write(callForwardingRecentTargets, getFile(context))
        }

        fun get(context: Context): List<CallForwardingTarget> {
            return try {
                val serializer = Persister()
                // Only a missing file is caught below; any other read or parse exception reaches
                // the caller.
                val recentTargets = serializer.read(CallForwardingRecentTargets::class.java, getFile(context)).recentTargets
                recentTargets ?: emptyList()
            } catch (e: FileNotFoundException) {
                emptyList()
            }
        }

        fun store(context: Context, callForwardingTarget: CallForwardingTarget) {
            val entries = get(context).toMutableList()
            // Duplicates are not checked, so storing the same target twice keeps both entries.
            entries.add(0, callForwardingTarget)
            if (entries.count() > maxSize) {
                entries.removeLast()
            }
            writeToFile(context, entries)
        }

        fun remove(context: Context, callForwardingTarget: CallForwardingTarget) {
            val entries = get(context).toMutableList()
            // Removes only the first entry that is equal to the argument. If none matches, the
            // file is still rewritten with the same contents.
            entries.remove(callForwardingTarget)
            writeToFile(context, entries)
        }
    }
}
