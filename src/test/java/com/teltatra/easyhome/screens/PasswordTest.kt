/*
 * Tests setting a password and the menu locks that depend on it. SetPasswordActivity is built from
 * the intent the management screen started, both fields are filled, and the form is saved either
 * with the bar button or with the keyboard's done action. Mismatched or blank entries leave the
 * form open with an error dialog and store nothing. Menu locks are written to Configuration when
 * the management screen pauses. Removing the password through its confirmation dialog clears it
 * and disables lock-all, and the log must record set, changed and unset in that order.
 */
package com.teltatra.easyhome.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.PasswordManagementActivity
import com.teltatra.easyhome.activities.SetPasswordActivity
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.MenuItem
import de.norlania.lib.view.CheckableItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import view.bindings.DualListItemBinding
import view.bindings.SegmentedFormBinding2

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** Opens the set-password form as the management screen does, types both fields and saves. */
    private fun enterPassword(request: Intent, first: String, second: String, save: (SegmentedFormBinding2) -> Unit = {
        it.segmentedBar.findViewById<View>(R.id.itemSubtitle).performClick()
    }): Activity {
        val form = Robolectric.buildActivity(SetPasswordActivity::class.java, request).setup().get()
        val binding = SegmentedFormBinding2.bind(form.content())
        binding.firstEditText.editText.setText(first)
        binding.secondEditText.editText.setText(second)
        save(binding)
        return form
    }

    /** The text the latest dialog shows. */
    private fun latestDialogTexts(): List<String> =
        ShadowDialog.getLatestDialog().window!!.decorView.viewsOf(TextView::class.java).map { it.text.toString() }

    /**
     * Maps each stored menu item's type to its locked flag across all sections, leaving out the
     * password item; if a type repeats, associate keeps the last flag.
     */
    private fun storedLocks(): Map<MenuItem.Type, Boolean> = Configuration.getConfiguration(context).availableSections.orEmpty()
        .flatMap { it.availableMenus.orEmpty() }.filter { it.type != MenuItem.Type.PASSWORD }.associate { it.type to it.locked }

    @Test
    fun setLockChangeAndRemovePassword() {
        // Creates the stored configuration, with its sections and menus, before the screen reads
        // it.
        Configuration.initializeConfigurationIfNecessary(context)
        val controller = Robolectric.buildActivity(PasswordManagementActivity::class.java).setup()
        val management = controller.get()
        val binding = DualListItemBinding.bind(management.content())
        // The remove-password row stays hidden while no password is set.
        assertFalse(binding.liftSecuringWithPassword.isShown)

        // Set: a mismatch is refused with the error dialog, then the same password twice is stored.
        binding.secondItem.findViewById<View>(R.id.contentLayout).performClick()
        val request = shadowOf(management).nextStartedActivity
        assertEquals(SetPasswordActivity::class.java.name, request.component?.className)
        // abc and abd differ only in the last character, and the form must stay open with nothing
        // stored.
        val refused = enterPassword(request, "abc", "abd")
        assertTrue(latestDialogTexts().contains(context.getString(R.string.passwords_do_not_match)))
        assertFalse(refused.isFinishing)
        assertNull(Configuration.getConfiguration(context).password)
        assertTrue(enterPassword(request, "abc", "abc").isFinishing)
        assertEquals("abc", Configuration.getConfiguration(context).password)
        // Pausing and resuming lets the screen redraw, so the second row now reads as the
        // change-password entry.
        controller.pause().resume()
        assertEquals(context.getString(R.string.change_password), binding.secondItem.text)

        // Lock one item, store on leaving; then lock all.
        val rows = binding.listView.rows()
        // Row 0 is the lock-all toggle, and row 2 is a single menu item.
        val lockAll = rows[0] as CheckableItemView
        (rows[2] as CheckableItemView).findViewById<View>(R.id.contentLayout).performClick()
        // Locks are checked only after a pause, since that is where the screen stores them.
        controller.pause()
        val single = storedLocks()
        assertEquals(1, single.values.count { it })
        controller.resume()
        lockAll.findViewById<View>(R.id.contentLayout).performClick()
        controller.pause()
        assertTrue(storedLocks().values.all { it })
        // Lock-all sets every flag but adds or drops no item, so the map keeps its size.
        assertEquals(single.size, storedLocks().size)
        controller.resume()

        // Change, then remove through the dialog's confirming button.
        enterPassword(request, "xyz", "xyz") { it.secondEditText.editText.onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertEquals("xyz", Configuration.getConfiguration(context).password)
        binding.liftSecuringWithPassword.findViewById<View>(R.id.contentLayout).performClick()
        // The dialog's labelText view is its confirming button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.labelText).performClick()
        assertNull(Configuration.getConfiguration(context).password)
        // lockAll is the same view as before, and it must now be disabled because no password is
        // set.
        assertFalse(lockAll.isEnabled)
        assertEquals(
            listOf(LogEntryType.PASSWORD_SET, LogEntryType.PASSWORD_CHANGED, LogEntryType.PASSWORD_UNSET),
            loggedEvents(context).map { it.first }.filter { it.name.startsWith("PASSWORD") }
        )
    }

    @Test
    fun emptyPasswordsAreRefused() {
        // A plain explicit intent is enough to open the form, without going through the management
        // screen.
        val request = Intent(context, SetPasswordActivity::class.java)
        // Both fields blank (spaces are trimmed away): the empty error, from the keyboard's done action.
        val blank = enterPassword(request, "  ", "") { binding ->
            assertFalse(binding.segmentedBar.positiveButtonIsEnabled)
            binding.secondEditText.editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertTrue(latestDialogTexts().contains(context.getString(R.string.password_must_not_be_empty)))
        assertFalse(blank.isFinishing)
        // One field empty is a mismatch, not an empty password.
        enterPassword(request, "abc", "") { it.secondEditText.editText.onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertTrue(latestDialogTexts().contains(context.getString(R.string.passwords_do_not_match)))
        assertNull(Configuration.getConfiguration(context).password)
    }
}
