/*
 * Shows and toggles call forwarding for up to two active SIM subscriptions, keeping on-screen
 * switches, stored configuration and telephony state in step. Each SIM gets a lazily built
 * CallForwardingStateListener whose callback mirrors a reported state into its switch and, when a
 * target is configured, stores that state through CallForwarding. onResume either asks for
 * CALL_PHONE and READ_PHONE_STATE or registers the subscription and telephony listeners and
 * reconciles the configured targets, and onPause undoes that registration and refreshes the
 * widget. SubscriptionChangeListener picks the layout from the number of active subscriptions.
 * Whether the permission rationale was shown is kept in default preferences.
 */
package com.teltatra.easyhome.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import view.bindings.FormScreenBinding
import com.teltatra.easyhome.R
import com.teltatra.easyhome.callforwarding.CallForwardingStateListener
import com.teltatra.easyhome.callforwarding.CallForwardingWidget
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.Configuration
import de.norlania.lib.view.ConfirmDialog
import de.norlania.lib.view.ThreeButtonDialog
import app.text.editPreferences
import app.text.formatWithArgs
import app.text.getDefaultPreferences
import app.ui.ViewUtils.setVisible

@SuppressLint("MissingPermission")
class CallForwardingActivity : AppCompatActivity() {

    private val subscriptionManager by lazy {
        getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
    }
    private val telephonyManager by lazy {
        getSystemService(TELEPHONY_SERVICE) as TelephonyManager
    }
    private val subscriptionListener by lazy {
        SubscriptionChangeListener(this)
    }
    /**
     * Built from the first active subscription, or null if there is none, at first access; the
     * subscription list is read only then, so later SIM changes do not rebuild it. The callback
     * persists the new state only when the configuration has a first-SIM target.
     */
    private val firstSimListener by lazy {
        CallForwardingStateListener(this, subscriptionManager?.activeSubscriptionInfoList?.getOrNull(0)) { newState ->
            binding.onOffSwitchFirstSim.isChecked = newState
            val confCallForwarding = Configuration.getConfiguration(this).callForwarding
            if (confCallForwarding != null) {
                val confTarget = confCallForwarding.callForwardingTargetFirstSim
                if (confTarget != null) {
                    CallForwarding.storeCallForwardingFirstSim(this@CallForwardingActivity, confTarget, newState)
                }
            }
        }
    }
    /**
     * Stays null when fewer than two subscriptions are active at first access, which is why every
     * use goes through a safe call.
     */
    private val secondSimListener by lazy {
        // second SIM may not be present:
        subscriptionManager?.activeSubscriptionInfoList?.getOrNull(1)?.let { info ->
            CallForwardingStateListener(this, info) { newState ->
                binding.secondSwitch.isChecked = newState
                val confCallForwarding = Configuration.getConfiguration(this).callForwarding
                if (confCallForwarding != null) {
                    val confTarget = confCallForwarding.callForwardingTargetSecondSim
                    if (confTarget != null) {
                        CallForwarding.storeCallForwardingSecondSim(this@CallForwardingActivity, confTarget, newState)
                    }
                }
            }
        }
    }
    /**
     * Never reassigned, so requests are made and matched with code 0.
     */
    private var permissionRequestCode = 0
    private lateinit var binding: FormScreenBinding


    /**
     * Sent as a Serializable extra so the edit screen knows which SIM's target it edits.
     */
    enum class SimSlot {
        FIRST, SECOND
    }

    /**
     * Back finishes this screen and opens the home screen instead of returning to the previous
     * activity.
     */
    override fun onBackPressed() {
        finish()
        startActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FormScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without both permissions the listeners get no target number and the switches keep their
        // layout defaults until onResume.
        if (hasPhonePermissions()) {
            val callForwarding = Configuration.getConfiguration(this).callForwarding
            if (callForwarding != null) {
                firstSimListener.callForwardingTargetPhoneNumber = callForwarding.callForwardingTargetFirstSim?.phoneNumber
                binding.onOffSwitchFirstSim.isChecked = callForwarding.enabledFirstSim
                secondSimListener?.callForwardingTargetPhoneNumber = callForwarding.callForwardingTargetSecondSim?.phoneNumber
                binding.secondSwitch.isChecked = callForwarding.enabledSecondSim
            }
        }

        // The switch's shown state is set again by the listener callback once a new state is
        // reported.
        binding.onOffSwitchFirstSim.setOnClickListener {
            firstSimListener.setCallForwarding(!binding.onOffSwitchFirstSim.isChecked)
        }
        binding.firstIcon.setOnClickListener {
            startActivity(
                Intent(this, CallForwardingEditTargetActivity::class.java).putExtra("FIRST_OR_SECOND_SIM_EXTRA", SimSlot.FIRST).apply {
                    // Brings an existing edit screen to the front instead of stacking a second
                    // one.
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
            )
        }
        binding.secondSwitch.setOnClickListener {
            // Does nothing when no second subscription was active when the listener was built.
            secondSimListener?.setCallForwarding(!binding.secondSwitch.isChecked)
        }
        binding.secondIcon.setOnClickListener {
            startActivity(
                Intent(this, CallForwardingEditTargetActivity::class.java).putExtra("FIRST_OR_SECOND_SIM_EXTRA", SimSlot.SECOND).apply {
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
            )
        }
    }

    override fun onPause() {
        super.onPause()

        // Telephony listeners are removed only while both phone permissions are granted, as
        // onResume registers them only then. LISTEN_NONE unregisters the listener.
        subscriptionManager?.removeOnSubscriptionsChangedListener(subscriptionListener)
        if (hasPhonePermissions()) {
            telephonyManager.listen(firstSimListener, PhoneStateListener.LISTEN_NONE)
            secondSimListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
        }
        // Runs on every pause so the widget reflects changes made here.
        CallForwardingWidget.update(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied permission in this request closes the screen; an empty result array, as when
        // the request is cancelled, runs no iterations and keeps it open.
        if (requestCode == permissionRequestCode) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    finish()
                    return
                }
            }
        }
        // Reached only when the screen is not closing, so a later onResume without permissions
        // asks again.
        phonePermissionRationaleWasShown = false
    }

    override fun onResume() {
        super.onResume()

        // All SIM rows stay hidden while either permission is missing.
        if (!hasPhonePermissions()) {
            simViews.forEach {
                setVisible(it, false)
            }

            val requestPermissions = {
                ActivityCompat.requestPermissions(
                    this@CallForwardingActivity,
                    arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
                    permissionRequestCode
                )
            }

            // Show a rationale to the user
            if (listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE).any {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                }) {
                // Remembered so that, once the system stops offering a rationale (for example
                // after a permanent denial), the next resume shows the settings dialog instead of
                // a request that would not be shown.
                phonePermissionRationaleWasShown = true
                ConfirmDialog(
                    this,
                    getString(R.string.rationale),
                    getString(R.string.ok),
                    requestPermissions
                ).show()

            } else if (phonePermissionRationaleWasShown) {
                // Cancel closes the screen; OK opens this app's system settings page, where the
                // permissions can be granted by hand.
                ThreeButtonDialog(
                    this,
                    getString(R.string.telephony_permission_denied),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    { finish() },
                    {
                        // Open the app's settings
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", packageName, null))
                        )
                    }
                ).show()

            } else {
                requestPermissions()
            }

            // Returning here skips listener registration, which is why onPause unregisters only
            // under the same permission check.
            return
        }

        // Cleared once both permissions are held so a future revocation starts again from a plain
        // request.
        phonePermissionRationaleWasShown = false
        subscriptionManager?.addOnSubscriptionsChangedListener(subscriptionListener)
        // Registers for the call forwarding indicator; onPause unregisters with LISTEN_NONE.
        telephonyManager.listen(firstSimListener, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR)
        secondSimListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR) }

        val confCallForwarding = Configuration.getConfiguration(this).callForwarding
        if (confCallForwarding != null) {
            // Rows for a SIM are shown only when it has a configured target; the icon shows that
            // target.
            confCallForwarding.callForwardingTargetFirstSim?.let { target ->
                firstSimViews.forEach {
                    setVisible(it, true)
                }
                binding.firstSubheadline.text = getString(R.string.call_forwarding_text_all_off)
                binding.firstIcon.text = target.toString()
                // Compare non-null confTarget with current detail state and apply the configured call
                // forwarding state accordingly
                if (firstSimListener.callForwardingTargetPhoneNumber != target.phoneNumber) {
                    // detail and config are different: set the new target and apply again
                    firstSimListener.currentlyChangingCallForwardingStateTo = null
                    // Runs when the configured number differs from the listener's, for example
                    // after it was changed in the edit screen: with listener number A and
                    // configured number B, any pending change is dropped, B is set and forwarding
                    // is switched off and on again so B takes effect.
                    firstSimListener.callForwardingTargetPhoneNumber = target.phoneNumber
                    firstSimListener.turnCallForwardingOffAndOnAgain()
                } else if (binding.onOffSwitchFirstSim.isChecked != confCallForwarding.enabledFirstSim) {
                    // Same number but a switch state that differs from the configured enabled
                    // flag: setCallForwarding is called once to bring the two back together.
                    firstSimListener.setCallForwarding(!binding.onOffSwitchFirstSim.isChecked)
                }
            }
            confCallForwarding.callForwardingTargetSecondSim?.let { target ->
                secondSimViews.forEach {
                    setVisible(it, true)
                }
                binding.secondSubheadline.text = getString(R.string.call_forwarding_text_all_off)
                binding.secondIcon.text = target.toString()
                secondSimListener?.let { secondListener ->
                    // Compare non-null confTarget with current detail state and apply the configured call
                    // forwarding state accordingly
                    if (secondListener.callForwardingTargetPhoneNumber != target.phoneNumber) {
                        // detail and config are different: set the new target and apply again
                        secondListener.currentlyChangingCallForwardingStateTo = null
                        secondListener.callForwardingTargetPhoneNumber = target.phoneNumber
                        // Same reconciliation as for the first SIM, applied only when a second-SIM
                        // listener exists.
                        secondListener.turnCallForwardingOffAndOnAgain()
                    } else if (binding.secondSwitch.isChecked != confCallForwarding.enabledSecondSim) {
                        secondListener.setCallForwarding(!binding.secondSwitch.isChecked)
                    }
                }
            }
        }
    }

    /**
     * Every row of both SIMs plus the no-SIM warning, so whole layouts can be hidden or shown in
     * one pass.
     */
    private val simViews by lazy {
        with(binding) {
            listOf(
                noSimCardFoundWarning,
                firstSubheadline,
                firstItem,
                onOffSwitchFirstSim,
                firstText,
                firstIcon,
                secondSubheadline,
                secondItem,
                secondSwitch,
                secondText,
                secondIcon
            )
        }
    }

    /**
     * Text and switch of the first SIM, shown only when a target is configured.
     */
    private val firstSimViews by lazy {
        listOf(binding.firstText, binding.onOffSwitchFirstSim)
    }

    private val secondSimViews by lazy {
        listOf(binding.secondText, binding.secondSwitch)
    }

    /**
     * Stored in default preferences so it survives restarts; reads false until first written.
     */
    private var Context.phonePermissionRationaleWasShown: Boolean
        get() = getDefaultPreferences().getBoolean("PHONE_PERMISSION_RATIONALE_WAS_SHOWN", false)
        set(value) {
            editPreferences {
                putBoolean("PHONE_PERMISSION_RATIONALE_WAS_SHOWN", value)
            }
        }

    /**
     * True only when both CALL_PHONE and READ_PHONE_STATE are granted.
     */
    private fun hasPhonePermissions() =
        listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE).all {
            (ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED)
        }

    /**
     * Hides every SIM row first so only the warning remains visible.
     */
    private fun showNoSim() {
        simViews.forEach {
            setVisible(it, false)
        }
        setVisible(binding.noSimCardFoundWarning, true)
    }

    /**
     * With one SIM only the first row's text and icon show; its switch appears only once the
     * listener has a target number.
     */
    private fun showSingleSim() {
        simViews.forEach {
            setVisible(it, false)
        }

        listOf(binding.firstText, binding.firstIcon).forEach {
            setVisible(it, true)
        }
        binding.firstIcon.dividerIsVisible = true
        if (firstSimListener.callForwardingTargetPhoneNumber != null) {
            setVisible(binding.onOffSwitchFirstSim, true)
        }
    }

    /**
     * Two-SIM layout: all rows become visible, then each SIM's text and switch are hidden again
     * when that SIM has no configured target.
     */
    private fun showActiveSims() {
        // show general view: SIMs rows shall be displayed
        simViews.forEach {
            setVisible(it, true)
        }
        setVisible(binding.noSimCardFoundWarning, false)
        binding.firstIcon.dividerIsVisible = false

        // if call forwarding is not configured: hide SIM toggle buttons
        val callForwarding = Configuration.getConfiguration(this).callForwarding
        val firstSimTargetNotNull = callForwarding?.callForwardingTargetFirstSim != null
        firstSimViews.forEach {
            setVisible(it, firstSimTargetNotNull)
        }
        // A SIM without a target gets the no_sim_found text as its subheadline.
        binding.firstSubheadline.text = getString(if (firstSimTargetNotNull) R.string.call_forwarding_text_all_off else R.string.no_sim_found)

        val secondSimTargetNotNull = callForwarding?.callForwardingTargetSecondSim != null
        secondSimViews.forEach {
            setVisible(it, secondSimTargetNotNull)
        }
        binding.secondSubheadline.text = getString(if (secondSimTargetNotNull) R.string.call_forwarding_text_all_off else R.string.no_sim_found)

        // update SIM names
        subscriptionManager?.activeSubscriptionInfoList?.let { subInfoList ->
            subInfoList[0]?.let { firstSimInfo ->
                binding.firstItem.text = simInfoToString(firstSimInfo)
            }
            // Reads the second entry by index; the subscription listener calls this only when the
            // active count is 2.
            subInfoList[1]?.let { secondSimInfo ->
                binding.secondItem.text = simInfoToString(secondSimInfo)
            }
        }
    }

    /**
     * Picks the layout from the active subscription count: 0, 1 and 2 each have a branch, while
     * null or larger counts change nothing. It reaches into the activity's private members, so it
     * must stay nested in this class.
     */
    class SubscriptionChangeListener(private val activity: CallForwardingActivity) :
        SubscriptionManager.OnSubscriptionsChangedListener() {
        override fun onSubscriptionsChanged() {
            super.onSubscriptionsChanged()

            with(activity.subscriptionManager?.activeSubscriptionInfoCount) {
                when (this) {
                    // No SIM: both stored forwarding setups are removed and both icons go back to
                    // the add-number prompt.
                    0 -> {
                        CallForwarding.removeCallForwardingFirstSim(activity)
                        CallForwarding.removeCallForwardingSecondSim(activity)

                        val defaultIconText = activity.getString(R.string.tab_here_to_add_phone_number)
                        activity.binding.firstIcon.text = defaultIconText
                        activity.binding.secondIcon.text = defaultIconText

                        activity.showNoSim()
                    }
                    1 -> {
                        // One SIM: only the second SIM's stored forwarding is removed and its icon
                        // reset.
                        CallForwarding.removeCallForwardingSecondSim(activity)
                        activity.binding.secondIcon.text = activity.getString(R.string.tab_here_to_add_phone_number)
                        activity.showSingleSim()
                    }
                    2 -> {
                        activity.showActiveSims()
                    }
                }
            }
        }
    }

    /**
     * Builds a row title from slot, number and carrier. The number falls back to the display name
     * when that is set and differs from the carrier name, else to no_number.
     */
    private fun simInfoToString(simInfo: SubscriptionInfo): String {
        val number = simInfo.number ?: run {
            if (simInfo.displayName != null && simInfo.displayName != simInfo.carrierName) {
                simInfo.displayName
            } else {
                getString(R.string.no_number)
            }
        }
        // simSlotIndex counts from zero, so slot 0 shows as "1".
        val sim = (simInfo.simSlotIndex + 1).toString()
        // With a carrier name, slot 0, number 0151 and carrier X are formatted as the three
        // arguments of sim_format_from_carrier; without one only slot and number go into
        // sim_format.
        return if (simInfo.carrierName != null) {
            getString(R.string.sim_format_from_carrier).formatWithArgs(
                listOf(
                    sim,
                    number,
                    simInfo.carrierName
                )
            )
        } else {
            getString(R.string.sim_format).formatWithArgs(
                listOf(
                    sim,
                    number
                )
            )
        }
    }

    companion object
}

/**
 * Same text as the extra key the icon clicks use with SimSlot.
 */
const val FIRST_OR_SECOND_SIM_EXTRA = "FIRST_OR_SECOND_SIM_EXTRA"
const val CONTACT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY"
