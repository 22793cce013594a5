/*
 * Takes a forwarding number typed by the user and stores it as the target of the SIM slot named in
 * the launching intent. The positive button and the keyboard's done action both run the same
 * check. A number that passes is stored, and the screen returns to the call-forwarding screen. A
 * number that fails only shows a dialog and keeps the entry open. The negative button returns
 * without storing anything.
 */
package com.teltatra.easyhome.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import view.bindings.SegmentedFormBinding
import de.norlania.lib.view.ConfirmDialog
import app.text.hideKeyboard
import app.text.toggleKeyboard
import java.io.Serializable

class CallForwardingEditTargetEnterPhoneNumberActivity : AppCompatActivity() {
    private lateinit var binding: SegmentedFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SegmentedFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.segmentedBar.setOnNegativeButtonClickListener {
            returnToCallForwarding()
        }

        binding.segmentedBar.setOnPositiveButtonClickListener {
            submitPhoneNumber()
        }

        // The positive button is enabled only while the field holds text; for example, it turns
        // off again when the last character is deleted.
        binding.formEditText.setOnTextChangedListener {
            binding.segmentedBar.positiveButtonIsEnabled = binding.formEditText.text.isNotEmpty()
        }

        // Returning true consumes the done action, while other actions return false and get the
        // default handling.
        binding.formEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPhoneNumber()
                true
            } else false
        }

        binding.formEditText.requestFocus()
        toggleKeyboard()
    }

    private fun submitPhoneNumber() {
        val text = binding.formEditText.text

        // The text is stored unchanged as the phone number. If the slot extra is missing, nothing
        // is stored, but the screen still returns.
        if (PhoneNumberUtils.isGlobalPhoneNumber(text)) {
            val firstOrSecondSimCard =
                intent.getSerializableCompat<CallForwardingActivity.SimSlot>(FIRST_OR_SECOND_SIM_EXTRA)
            if (firstOrSecondSimCard != null) {
                CallForwarding.storeCallForwarding(
                    this,
                    firstOrSecondSimCard,
                    CallForwardingTarget(phoneNumber = text)
                )
            }
            returnToCallForwarding()
        } else {
            ConfirmDialog(
                this,
                getString(R.string.enter_phone_number),
                getString(R.string.phone_number_invalid)
            ).show()
        }
    }

    private fun returnToCallForwarding() {
        hideKeyboard()
        val callForwardingIntent = Intent(this, CallForwardingActivity::class.java)
        // CLEAR_TOP finishes any screens stacked above an existing call-forwarding screen, so this
        // entry screen is not left behind it.
        callForwardingIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(callForwardingIntent)
    }
}

// reads a serializable extra with the API that fits the running platform version
private inline fun <reified T : Serializable> Intent.getSerializableCompat(name: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(name, T::class.java)
    } else {
        getSerializableExtra(name) as? T
    }
