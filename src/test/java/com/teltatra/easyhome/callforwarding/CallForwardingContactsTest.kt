/*
 * Tests the contact search and number chooser used to pick a call-forwarding target. Before each
 * test, four contacts with varied phone rows go into a contacts provider. The search screen is
 * driven through its text field, and awaitLoaded polls until the background loads reach the list.
 * shown reads each row's text and bold parts, and expected computes what those should be. The
 * chosen number is then checked in the stored configuration.
 */
package com.teltatra.easyhome.callforwarding

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.activities.CallForwardingActivity.SimSlot
import com.teltatra.easyhome.activities.CallForwardingEditTargetFromContactActivity
import com.teltatra.easyhome.activities.CallForwardingEditTargetFromContactsActivity
import com.teltatra.easyhome.activities.FIRST_OR_SECOND_SIM_EXTRA
import com.teltatra.easyhome.configuration.CallForwardingTarget
import com.teltatra.easyhome.configuration.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ContactsProviderStub
import view.bindings.FormListBinding
import view.bindings.ListToolbarBinding

@RunWith(RobolectricTestRunner::class)
class CallForwardingContactsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** name to (number, normalized number) rows, added to the stand-in contacts provider. */
    private val contacts = mapOf(
        "Meyer, Anna" to listOf("030 111" to "+4930111", "0170 222" to null, "(030) 111" to "+4930111"),
        "Lemeyer, Dora" to listOf("040 333" to "+4940333"),
        "amey, Carl" to emptyList(),
        "schulz, Bernd" to listOf("089 444" to null),
    )

    @Before
    fun addContacts() {
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        contacts.forEach { (name, phones) ->
            val contactId = app.contentResolver.insert(Contacts.CONTENT_URI, ContentValues().apply {
                // The lookup key is derived from the name, so each contact's key is unique here.
                put(Contacts.LOOKUP_KEY, "key-$name")
                put(Contacts.DISPLAY_NAME_ALTERNATIVE, name)
            })!!.lastPathSegment
            phones.forEach { (number, normalized) ->
                app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
                    put(Data.CONTACT_ID, contactId)
                    put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    put(Phone.NUMBER, number)
                    put(Phone.NORMALIZED_NUMBER, normalized)
                })
            }
        }
    }

    private val Activity.root get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Idles the main looper and rereads up to 40 times, sleeping 50 ms between rounds, for about
     * two seconds of real time. If the condition never holds, the last read is returned and the
     * assertion shows the mismatch.
     */
    private fun <T> awaitLoaded(read: () -> T, until: (T) -> Boolean): T {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            read().let { if (until(it)) return it }
            Thread.sleep(50)
        }
        return read()
    }

    /** Each shown row: its text and the parts in bold. */
    private fun shown(list: ListView) = (0 until list.adapter.count).map { position ->
        val text = (list.adapter.getView(position, null, list) as TextView).text
        val spanned = text as? Spanned
        // Only bold StyleSpans count; rows without spans yield an empty list.
        val bold = spanned?.getSpans(0, text.length, StyleSpan::class.java).orEmpty()
            .filter { it.style == Typeface.BOLD }.map { text.substring(spanned!!.getSpanStart(it), spanned.getSpanEnd(it)) }
        text.toString() to bold
    }

    private fun expected(search: String, vararg names: String) = names.map { name ->
        val at = name.indexOf(search, ignoreCase = true)
        // Marks the first case-insensitive match. For example, "e" in "Lemeyer, Dora" is at index
        // 1, so "e" is bold. A blank search or no match bolds nothing.
        name to if (search.isBlank() || at < 0) emptyList() else listOf(name.substring(at, at + search.length))
    }

    private fun searchScreen(): Pair<Activity, FormListBinding> {
        // The SIM slot extra tells the chain of screens which SIM's target to store.
        val intent = Intent(app, CallForwardingEditTargetFromContactsActivity::class.java).putExtra(FIRST_OR_SECOND_SIM_EXTRA, SimSlot.FIRST)
        val activity = Robolectric.buildActivity(CallForwardingEditTargetFromContactsActivity::class.java, intent).setup().get()
        return activity to FormListBinding.bind(activity.root)
    }

    @Test
    fun contactIsSearchedWithPermissionAndOneOfItsNumbersChosen() {
        // Without the contacts permission it is asked for; a denial closes the screen.
        val (denied, deniedScreen) = searchScreen()
        val request = shadowOf(denied).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // The search field stays disabled until the permission is granted.
        assertFalse(deniedScreen.formEditText.isEnabled)
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val (activity, screen) = searchScreen()
        screen.formEditText.setText("MEY")
        // "MEY" matches Lemeyer, Meyer and amey, but amey has no phone, so two rows are expected,
        // sorted with Lemeyer before Meyer.
        val rows = awaitLoaded({ shown(screen.listView) }) { it.size == 2 }
        assertEquals(expected("MEY", "Lemeyer, Dora", "Meyer, Anna"), rows)

        // Position 1 is "Meyer, Anna", the contact with several numbers.
        shadowOf(screen.listView).performItemClick(1)
        val choose = shadowOf(activity).nextStartedActivity
        assertEquals(CallForwardingEditTargetFromContactActivity::class.java.name, choose.component!!.className)

        // The contact's distinct numbers (normalized where known) are offered; the chosen one is stored.
        val chooser = Robolectric.buildActivity(CallForwardingEditTargetFromContactActivity::class.java, choose).setup().get()
        // The chooser's layout may not exist until loading ends, so the root is null-checked on
        // each poll.
        val list = awaitLoaded({ chooser.root?.let { ListToolbarBinding.bind(it).listView } }) { it != null }!!
        // "030 111" and "(030) 111" collapse into one normalized "+4930111". "0170 222" has no
        // normalized form and shows as typed.
        assertEquals(listOf("+4930111" to emptyList<String>(), "0170 222" to emptyList()), shown(list))
        shadowOf(list).performItemClick(1)
        // The raw number is stored together with the contact's name for the first SIM.
        assertEquals(CallForwardingTarget("Meyer, Anna", "0170 222"), Configuration.getConfiguration(app).callForwarding!!.callForwardingTargetFirstSim)
        assertEquals(CallForwardingActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchListsContactsWithPhonesByNameAndBoldsFirstMatchOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val (_, screen) = searchScreen()
        // Empty search: every contact with a phone number, sorted ignoring case, nothing bold.
        val all = arrayOf("Lemeyer, Dora", "Meyer, Anna", "schulz, Bernd")
        // Case is ignored in sorting, so "schulz" follows "Meyer".
        assertEquals(expected("", *all), awaitLoaded({ shown(screen.listView) }) { it.size == 3 })

        // "e" occurs several times in each name: only the first occurrence is bold.
        screen.formEditText.setText("e")
        // The list already has three rows, so the wait is for bold text to appear instead.
        assertEquals(expected("e", *all), awaitLoaded({ shown(screen.listView) }) { rows -> rows.any { it.second.isNotEmpty() } })
        screen.formEditText.setText("er, a")
        // Only "Meyer, Anna" contains "er, a"; Lemeyer has "er, D".
        assertEquals(expected("er, a", "Meyer, Anna"), awaitLoaded({ shown(screen.listView) }) { it.size == 1 })

        // The clear icon empties the search and lists everyone again.
        screen.frameLayout.performClick()
        assertEquals("", screen.formEditText.text)
        assertEquals(expected("", *all), awaitLoaded({ shown(screen.listView) }) { it.size == 3 })
    }
}
