/*
 * Listens to one SIM's call forwarding indicator and switches forwarding on or off by sending USSD
 * codes. onCallForwardingIndicatorChanged records each state and either passes it to the callback
 * or, during an off-then-on cycle, re-enables forwarding. setCallForwarding shows a non-cancelable
 * progress dialog and builds the code. sendUssdRequest then sends the code for the subscription
 * and closes the dialog on a response or a failure, or when it cannot send at all.
 * latestCallForwardingState stays false until the first indicator callback arrives.
 */
package com.teltatra.easyhome.callforwarding

import android.Manifest
import android.annotation.TargetApi
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionInfo
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.teltatra.easyhome.R
import java.lang.reflect.Field

class CallForwardingStateListener(val context: Context, val subscriptionInfo: SubscriptionInfo? = null, private val callForwardingStateCallback: ((enabled: Boolean) -> Unit)? = null): PhoneStateListener() {

    /**
     * Must be set before setCallForwarding(true), since it is interpolated into the enable code.
     */
    var callForwardingTargetPhoneNumber: String? = null
    var currentlyChangingCallForwardingStateTo: Boolean? = null

    private var latestCallForwardingState: Boolean = false
    /**
     * Set only by turnCallForwardingOffAndOnAgain and cleared once a disabled indicator is seen.
     */
    private var turnCallForwardingOnAgain: Boolean = false

    init {
        // Bind this listener to the subscription of the given SIM.
        val parent = CallForwardingStateListener::class.java.superclass
        // getDeclaredField throws NoSuchFieldException if PhoneStateListener has no such field, so
        // construction fails.
        val field: Field = parent.getDeclaredField("mSubId")
        field.isAccessible = true
        // With no subscriptionInfo, the field keeps whatever value the superclass gave it.
        if (subscriptionInfo != null) field.set(this, subscriptionInfo.subscriptionId)
    }

    override fun onCallForwardingIndicatorChanged(isCallForwardingEnabled: Boolean) {
        latestCallForwardingState = isCallForwardingEnabled
        // While the flag is set, the callback is never invoked. An indicator that still reports
        // enabled is ignored until forwarding is seen off. After re-enabling, the flag is cleared,
        // so the following enabled indicator reaches the callback.
        if (turnCallForwardingOnAgain) {
            if (!isCallForwardingEnabled) {
                setCallForwarding(true)
                turnCallForwardingOnAgain = false
            }
        } else {
            callForwardingStateCallback?.invoke(isCallForwardingEnabled)
        }
    }

    fun setCallForwarding(enabled: Boolean) {
        // Using as? yields null instead of throwing, which leads to the branch that only dismisses
        // the dialog.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(progressDialog.context.getString(R.string.callforwarding_wait))
        // Because the dialog cannot be cancelled, it stays open until a dismiss call on one of the
        // paths below.
        progressDialog.setCancelable(false)
        progressDialog.show()
        val ussdRequest =
            // Disable call forwarding.
            if (!enabled) "#21#"
            // Enable call forwarding to target.
            else "*21*${callForwardingTargetPhoneNumber}#"
        // Without a subscription no request is sent, and the dialog is closed again.
        val subscriptionId = subscriptionInfo?.subscriptionId ?: return progressDialog.dismiss()
        if (telephonyManager != null) {
            sendUssdRequest(context, telephonyManager, subscriptionId, ussdRequest, progressDialog)
        } else progressDialog.dismiss()
    }

    fun turnCallForwardingOffAndOnAgain() {
        // Before any indicator callback this is false, so an early call takes the enable branch.
        if (latestCallForwardingState) {
            // disable call forwarding
            setCallForwarding(false)
            // as soon as a callback comes, enable call forwarding again
            turnCallForwardingOnAgain = true
        } else {
            // if call forwarding is not enabled, we can simply enable it immediately
            setCallForwarding(true)
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    private fun sendUssdRequest(context: Context, telephonyManager: TelephonyManager, subId: Int, ussdRequest: String, progressDialog: android.app.ProgressDialog) {
        // Posting to the main looper makes the callbacks, which touch the dialog and show toasts,
        // run on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        val responseCallback = object : TelephonyManager.UssdResponseCallback() {
            override fun onReceiveUssdResponse(telephonyManager: TelephonyManager,
                                                 request: String,
                                                 response: CharSequence) {
                super.onReceiveUssdResponse(telephonyManager, request, response)
                progressDialog.dismiss()
                // Shows the network's reply text as it was received.
                Toast.makeText(context, response.toString(), Toast.LENGTH_SHORT).show()
            }
            override fun onReceiveUssdResponseFailed(telephonyManager: TelephonyManager,
                                                      request: String,
                                                      failureCode: Int) {
                super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode)
                progressDialog.dismiss()
                Toast.makeText(context, context.getString(R.string.setup_call_forwarding_screen_failure), Toast.LENGTH_SHORT).show()
            }
        }
        // Without CALL_PHONE nothing is sent and neither callback fires, so the dialog is closed here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // createForSubscriptionId sends the code on the chosen SIM rather than the default
            // one.
            telephonyManager.createForSubscriptionId(subId).sendUssdRequest(ussdRequest, responseCallback, handler)
        } else progressDialog.dismiss()
    }
}
