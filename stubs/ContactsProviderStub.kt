// Stands in for the system contacts provider (ContactsContract.AUTHORITY), which Robolectric does
// not have. It keeps contacts and their data rows in memory: insert() adds them (Contacts.CONTENT_URI,
// Data.CONTENT_URI), query() answers Contacts.CONTENT_URI (with has_phone_number derived from the
// phone rows) and Phone.CONTENT_URI (phone rows joined with their contact), applying the projection,
// an AND-joined selection of `col LIKE ?`, `col = 'text'` and bare `col` flags, and a
// `col [COLLATE NOCASE] [ASC|DESC]` order.
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data

class ContactsProviderStub : ContentProvider() {
    private val contacts = mutableListOf<Map<String, Any?>>()
    private val data = mutableListOf<Map<String, Any?>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val rows = when (uri) {
            Contacts.CONTENT_URI -> contacts
            Data.CONTENT_URI -> data
            else -> throw IllegalArgumentException("unknown uri $uri")
        }
        val id = rows.size + 1L
        rows += values!!.keySet().associateWith { values.get(it)?.toString() } + (Data._ID to id.toString())
        return ContentUris.withAppendedId(uri, id)
    }

    private fun phones() = data.filter { it[Data.MIMETYPE] == Phone.CONTENT_ITEM_TYPE }

    private fun view(uri: Uri): List<Map<String, Any?>> = when (uri) {
        Contacts.CONTENT_URI -> contacts.map { contact ->
            contact + (Contacts.HAS_PHONE_NUMBER to if (phones().any { it[Data.CONTACT_ID] == contact[Contacts._ID] }) "1" else "0")
        }
        Phone.CONTENT_URI -> phones().map { phone -> contacts.first { it[Contacts._ID] == phone[Data.CONTACT_ID] } + phone }
        else -> throw IllegalArgumentException("unknown uri $uri")
    }

    private fun likeRegex(pattern: String) = Regex(
        pattern.map { when (it) { '%' -> ".*"; '_' -> "."; else -> Regex.escape(it.toString()) } }.joinToString(""),
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )

    private fun matches(row: Map<String, Any?>, selection: String?, args: Array<out String>?): Boolean {
        var argIndex = 0
        return selection.isNullOrBlank() || selection.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)).all { term ->
            val like = Regex("(\\w+)\\s+LIKE\\s+\\?", RegexOption.IGNORE_CASE).matchEntire(term.trim())
            val equals = Regex("(\\w+)\\s*=\\s*'([^']*)'").matchEntire(term.trim())
            when {
                like != null -> {
                    val value = row[like.groupValues[1]]?.toString()
                    val pattern = likeRegex(args!![argIndex++])
                    value != null && pattern.matches(value)
                }
                equals != null -> row[equals.groupValues[1]] == equals.groupValues[2]
                term.trim().matches(Regex("\\w+")) -> row[term.trim()] !in listOf(null, "0")
                else -> throw IllegalArgumentException("unsupported selection term '$term'")
            }
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        var rows = view(uri).filter { matches(it, selection, selectionArgs) }
        Regex("(\\w+)(\\s+COLLATE\\s+NOCASE)?(\\s+(ASC|DESC))?", RegexOption.IGNORE_CASE).matchEntire(sortOrder?.trim() ?: "")?.let { order ->
            val comparator = if (order.groupValues[2].isNotEmpty()) String.CASE_INSENSITIVE_ORDER else naturalOrder()
            rows = rows.sortedWith(compareBy(comparator) { it[order.groupValues[1]]?.toString() ?: "" })
            if (order.groupValues[4].equals("DESC", ignoreCase = true)) rows = rows.reversed()
        }
        val columns = projection ?: rows.flatMap { it.keys }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    /**
     * Answers null for every uri, where the system contacts provider returns the MIME type of the
     * contact or data directory or item.
     */
    override fun getType(uri: Uri): String? = null
    /**
     * Changes no row and reports 0, where the system provider applies the values to the selected
     * rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    /**
     * Removes no row and reports 0, where the system provider deletes the selected rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
