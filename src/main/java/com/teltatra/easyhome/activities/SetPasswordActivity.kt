/*
 * Takes a new password twice and stores it when both entries match. Both fields share filters that
 * trim inserted text and restrict characters. The save button is enabled only while both fields
 * have text. Saving runs from that button or from the done key of the second field. The
 * configuration read in onCreate decides which event to log and is passed on to storePassword.
 * Back press is ignored, so the form closes only through saving or cancel.
 */
package com.teltatra.easyhome.activities

import android.os.Bundle
import android.text.InputFilter
import android.text.LoginFilter
import android.text.Spanned
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import app.analytics.LogEntry.LogEntryType
import app.analytics.LogManager
import app.text.hideKeyboard
import app.text.toggleKeyboard
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.Configuration
import de.norlania.lib.view.MessageDialog
import view.bindings.SegmentedFormBinding2

/** Implements the password changing by expecting the password twice - and starting a check */
class SetPasswordActivity : AppCompatActivity() {

    private lateinit var binding: SegmentedFormBinding2

    /**
     * As an InputFilter, the returned text replaces each inserted chunk, so surrounding whitespace
     * is dropped. Pasting " abc " inserts "abc", and a single typed space inserts nothing. A null
     * source is passed back unchanged.
     */
    private fun trimInput(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? = source?.trim()

    private fun savePassword(configuration: Configuration) {
        val password = binding.firstEditText.editText?.text.toString()
        val passwordRepeat = binding.secondEditText.editText?.text.toString()
        // The empty-password error needs both fields blank. "" and "x" fall through to the
        // mismatch error instead.
        if (password.isBlank() && passwordRepeat.isBlank()) {
            showErrorDialog(R.string.password_must_not_be_empty)
        } else if (password != passwordRepeat) {
            showErrorDialog(R.string.passwords_do_not_match)
        } else {
            // No stored password logs PASSWORD_SET and a different one logs PASSWORD_CHANGED.
            // Re-entering the current password logs nothing but is still stored.
            if (configuration.password == null) {
                LogManager.logEvent(this, LogEntryType.PASSWORD_SET)
            } else if (configuration.password != password) {
                LogManager.logEvent(this, LogEntryType.PASSWORD_CHANGED)
            }
            Configuration.storePassword(this, password, configuration)
            finish()
        }
    }

    private fun showErrorDialog(message: Int) {
        MessageDialog(this, getString(R.string.error), getString(message), getString(R.string.ok))
            .show()
    }

    /**
     * Created at construction with a reference to trimInput bound to this instance. The same array
     * goes to both fields, and PasswordFilterGMail drops characters that this platform filter
     * rejects.
     */
    private val passwordFilters =
        arrayOf(InputFilter(this::trimInput), LoginFilter.PasswordFilterGMail())

    override fun onBackPressed() {
        // do not allow leaving the form by back press
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SegmentedFormBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        val currentConfiguration = Configuration.getConfiguration(this)
        binding.firstEditText.editText?.filters = passwordFilters
        binding.secondEditText.editText?.filters = passwordFilters
        // The text argument is ignored, and both fields are rechecked, so editing either one
        // re-evaluates the button.
        val enableSaveButton: (String) -> Unit = {
            binding.segmentedBar.positiveButtonIsEnabled =
                listOf(binding.firstEditText, binding.secondEditText).all { it.text.isNotEmpty() }
        }
        binding.firstEditText.setOnTextChangedListener(enableSaveButton)
        binding.secondEditText.setOnTextChangedListener(enableSaveButton)
        // The done key calls savePassword directly, without checking whether the positive button
        // is enabled, so savePassword's own checks decide the outcome.
        binding.secondEditText.setOnEditorActionListener { view, id, event ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                savePassword(currentConfiguration)
                true
            } else {
                false
            }
        }
        binding.segmentedBar.setOnPositiveButtonClickListener { savePassword(currentConfiguration) }
        binding.segmentedBar.setOnNegativeButtonClickListener { finish() }
        // The first field gets focus before the keyboard is toggled, so typing goes there; onPause
        // hides the keyboard again.
        binding.firstEditText.requestFocus()
        toggleKeyboard()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
}
