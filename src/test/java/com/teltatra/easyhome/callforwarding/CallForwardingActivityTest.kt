/*
 * Exercises the call-forwarding screen against a telephony service built in the test. A reflection
 * proxy stands in for ITelephony: it records each USSD request with its subscription id and
 * answers at once with "done: <code>". Per-SIM TelephonyManagers are registered so each SIM's
 * requests reach the proxy under that SIM's id. The tests cover the switches, the indicator
 * callbacks, the target editor round trip, SIM removal, the permission flow, and requests that
 * cannot be sent.
 */
package com.teltatra.easyhome.callforwarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ResultReceiver
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.UssdResponse
import android.view.View
import android.view.ViewGroup
import com.android.internal.telephony.ITelephony
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.activities.CallForwardingEditTargetActivity
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import com.teltatra.easyhome.configuration.Configuration
import java.lang.reflect.Proxy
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
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import view.bindings.FormScreenBinding

@RunWith(RobolectricTestRunner::class)
class CallForwardingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use fetches the shadow of the current SubscriptionManager anew.
     */
    private val subscriptions get() = shadowOf(app.getSystemService(SubscriptionManager::class.java))

    /**
     * The form binding is bound to the first child of the content frame, the screen's inflated
     * root.
     */
    private fun Activity.form() = FormScreenBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    /** The telephony service as the system hosts it; answers each USSD request with a network reply. */
    private fun recordUssdRequests(vararg subIds: Int): MutableList<Pair<Int, String>> {
        val requests = mutableListOf<Pair<Int, String>>()
        val service = Proxy.newProxyInstance(ITelephony::class.java.classLoader, arrayOf(ITelephony::class.java)) { proxy, method, args ->
            when (method.name) {
                "handleUssdRequest" -> {
                    // The first argument is the subscription id and the second the USSD code. Both
                    // are recorded in call order for the assertions.
                    requests += (args[0] as Int) to (args[1] as String)
                    // The reply echoes the code: for "#21#" the message is "done: #21#".
                    val reply = Bundle().apply { putParcelable(TelephonyManager.USSD_RESPONSE, UssdResponse(args[1] as String, "done: ${args[1]}")) }
                    (args[2] as ResultReceiver).send(TelephonyManager.USSD_RETURN_SUCCESS, reply)
                    null
                }
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> if (method.returnType.isPrimitive && method.returnType != Void.TYPE)
                    // For every other method, a one-element array of the return type supplies its
                    // default value: false for boolean, 0 for int. Void and object returns give
                    // null.
                    java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.returnType, 1), 0) else null
            }
        } as ITelephony
        TelephonyManager.disableServiceHandleCaching() // looked up per call, as Robolectric resets services per test
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony::class.java, service)
        // Each SIM id gets its own TelephonyManager, so requests made for that SIM carry its id to
        // the proxy.
        subIds.forEach { shadowOf(app.getSystemService(TelephonyManager::class.java)).setTelephonyManagerForSubscriptionId(it, TelephonyManager(app, it)) }
        return requests
    }

    @Test
    fun switchesSendUssdPerSimFollowIndicatorAndSimChanges() {
        val requests = recordUssdRequests(7, 8)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        // SIM ids 7 and 8 sit in slots 0 and 1, because the slot index is the id minus 7.
        val sims = listOf(7, 8).map { SubscriptionInfoBuilder.newBuilder().setId(it).setSimSlotIndex(it - 7).buildSubscriptionInfo() }
        subscriptions.setActiveSubscriptionInfoList(sims)
        val first = CallForwardingTarget("Anna", "+4930123456")
        val second = CallForwardingTarget(null, "+4940999")
        // The first SIM starts with forwarding on and the second with it off, which the switch
        // states below mirror.
        CallForwarding.storeCallForwardingFirstSim(app, first, true)
        CallForwarding.storeCallForwardingSecondSim(app, second, false)

        val controller = Robolectric.buildActivity(CallForwardingActivity::class.java).setup()
        val activity = controller.get()
        val form = activity.form()
        assertTrue(form.onOffSwitchFirstSim.isChecked)
        assertFalse(form.secondSwitch.isChecked)
        assertEquals(first.toString(), form.firstIcon.text)
        assertEquals(second.toString(), form.secondIcon.text)

        // Each switch sends its code on its own SIM's subscription; the network's reply is shown.
        form.onOffSwitchFirstSim.performClick()
        form.secondSwitch.performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(listOf(7 to "#21#", 8 to "*21*${second.phoneNumber}#"), requests)
        // The latest toast is the reply to the second request, so replies are shown in the order
        // they arrive.
        assertEquals("done: *21*${second.phoneNumber}#", ShadowToast.getTextOfLatestToast())
        // The second SIM's indicator reports on: its switch and the stored state follow.
        val secondListener = shadowOf(app.getSystemService(TelephonyManager::class.java)).listener as CallForwardingStateListener
        assertEquals(8, secondListener.subscriptionInfo!!.subscriptionId)
        secondListener.onCallForwardingIndicatorChanged(true)
        assertTrue(form.secondSwitch.isChecked)
        assertTrue(Configuration.getConfiguration(app).callForwarding!!.enabledSecondSim)

        // The target row opens the target editor for its SIM.
        form.firstIcon.performClick()
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(CallForwardingEditTargetActivity::class.java.name, edit.component!!.className)
        // The editor learns which SIM it edits from this extra.
        assertEquals(CallForwardingActivity.SimSlot.FIRST, edit.getSerializableExtra("FIRST_OR_SECOND_SIM_EXTRA"))
        // The editor stores a new target and brings this same screen back (singleTop): resuming sends it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(activity.componentName, 0).launchMode)
        val edited = CallForwardingTarget(null, "+4911")
        CallForwarding.storeCallForwardingFirstSim(app, edited, true)
        // On resume the screen reads the stored target again and sends it, because forwarding is
        // enabled: "*21*+4911#" on id 7.
        controller.pause().resume()
        shadowOf(activity.mainLooper).idle()
        assertEquals(7 to "*21*+4911#", requests.last())

        // The second SIM is taken out, then the first: the stored forwarding goes with them.
        subscriptions.setActiveSubscriptionInfoList(sims.take(1))
        shadowOf(activity.mainLooper).idle()
        assertNull(Configuration.getConfiguration(app).callForwarding!!.callForwardingTargetSecondSim)
        assertEquals(edited, Configuration.getConfiguration(app).callForwarding!!.callForwardingTargetFirstSim)
        // The emptied second row falls back to the prompt for adding a number.
        assertEquals(activity.getString(R.string.tab_here_to_add_phone_number), form.secondIcon.text)
        // With no SIM left, the first target is cleared too, the warning is shown and the switch
        // is hidden.
        subscriptions.setActiveSubscriptionInfoList(emptyList())
        shadowOf(activity.mainLooper).idle()
        assertNull(Configuration.getConfiguration(app).callForwarding!!.callForwardingTargetFirstSim)
        assertEquals(View.VISIBLE, form.noSimCardFoundWarning.visibility)
        assertEquals(View.GONE, form.onOffSwitchFirstSim.visibility)
    }

    @Test
    fun permissionsAreRequestedAndDenialCloses() {
        val controller = Robolectric.buildActivity(CallForwardingActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions are asked for in one request, CALL_PHONE first.
        assertEquals(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        // The SIM rows stay hidden until permission is granted.
        assertEquals(View.GONE, activity.form().firstIcon.visibility)

        // Granted: on return the SIM rows are shown.
        subscriptions.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Two grant results match the two requested permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        controller.pause().resume()
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.form().firstIcon.visibility)

        // Phone state denied on another start: the screen closes, and pausing reads no SIM.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // The subscription shadow is told about the denial as well, so reading SIMs fails as it
        // would on a device.
        subscriptions.setReadPhoneStatePermission(false)
        val deniedController = Robolectric.buildActivity(CallForwardingActivity::class.java, Intent()).setup()
        val denied = deniedController.get()
        val second = shadowOf(denied).lastRequestedPermission
        // CALL_PHONE is granted but READ_PHONE_STATE is denied, and that single denial is enough
        // to finish the screen.
        denied.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)
        // Pausing after the denial must complete without reading SIM data.
        deniedController.pause()
    }

    /** Without a SIM subscription, or without CALL_PHONE, nothing is sent and the wait dialog closes again. */
    @Test
    fun requestsThatCannotBeSentCloseTheWaitDialog() {
        // A plain activity hosts the listeners; no permission is granted in this test.
        val activity = Robolectric.setupActivity(Activity::class.java)
        val sim = SubscriptionInfoBuilder.newBuilder().setId(5).buildSubscriptionInfo()
        // One listener has no subscription and the other has SIM id 5 but no CALL_PHONE
        // permission. Neither can send.
        listOf(CallForwardingStateListener(activity), CallForwardingStateListener(activity, sim)).forEach {
            it.setCallForwarding(false)
            // The wait dialog that setCallForwarding opened must already be closed again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
