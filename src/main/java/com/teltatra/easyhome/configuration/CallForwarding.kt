/*
 * Maps the call-forwarding XML element, which holds a forwarding target and an enabled flag for
 * each of two SIM slots. The companion functions load the whole Configuration, change only one
 * slot's fields on the loaded object and write the whole configuration back. Because the loaded
 * object is changed in place, the other slot keeps its values. Storing a new target first updates
 * the list of recent targets, so the active number stays out of that list and the replaced number
 * moves into it.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.callforwarding.CallForwardingRecentTargets
import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name="call-forwarding",strict=false)
data class CallForwarding(
    @field:Element(name = "call-forwarding-target-first-sim",required = false)
    var callForwardingTargetFirstSim: CallForwardingTarget? = null,
    @field:Element(name = "enabled-first-sim",required = false)
    var enabledFirstSim: Boolean = false,
    @field:Element(name = "call-forwarding-target-second-sim",required = false)
    var callForwardingTargetSecondSim: CallForwardingTarget? = null,
    @field:Element(name = "enabled-second-sim",required = false)
    var enabledSecondSim: Boolean = false
) {
    companion object {
        /**
         * Compares phone numbers only, so a change to the contact name alone does nothing. For
         * example, if the old target is A and the new one is B, B is removed from the recents and
         * A is removed and then stored again, so A appears once. If there was no previous target,
         * only B is removed.
         */
        private fun updateRecentCallForwardingTargets(context: Context, callForwardingTarget: CallForwardingTarget, previousCallForwardingTarget: CallForwardingTarget?) {
            if (callForwardingTarget.phoneNumber != previousCallForwardingTarget?.phoneNumber) {
                CallForwardingRecentTargets.remove(context, callForwardingTarget)
                previousCallForwardingTarget?.let {
                    CallForwardingRecentTargets.remove(context, it)
                    CallForwardingRecentTargets.store(context, it)
                }
            }
        }

        /**
         * Persists through a full read-modify-write of Configuration, so any callForwarding passed
         * here replaces the stored one as a whole.
         */
        private fun storeCallForwardingToConfiguration(context: Context, callForwarding: CallForwarding) {
            Configuration.getConfiguration(context).apply {
                this.callForwarding = callForwarding
                Configuration.setConfiguration(context, this)
            }
        }

        fun removeCallForwardingFirstSim(context: Context) {

            // With no stored element, a fresh one is used, so the other slot is saved with no
            // target and disabled.
            val callForwarding = Configuration.getConfiguration(context).callForwarding
                ?: CallForwarding()
            callForwarding.apply {
                callForwardingTargetFirstSim = null
                enabledFirstSim = false
            }

            this.storeCallForwardingToConfiguration(context, callForwarding)
        }

        fun removeCallForwardingSecondSim(context: Context) {

            val callForwarding = Configuration.getConfiguration(context).callForwarding
                    ?: CallForwarding()
            callForwarding.apply {
                callForwardingTargetSecondSim = null
                enabledSecondSim = false
            }

            this.storeCallForwardingToConfiguration(context, callForwarding)
        }

        /**
         * simCard is matched against the SimSlot values by equality; any other value stores
         * nothing.
         */
        fun storeCallForwarding(context: Context, simCard: Serializable, callForwardingTarget: CallForwardingTarget, enabled: Boolean = true) {
            if(simCard==CallForwardingActivity.SimSlot.FIRST)
                storeCallForwardingFirstSim(context, callForwardingTarget, enabled)
            else if(simCard==CallForwardingActivity.SimSlot.SECOND)
                storeCallForwardingSecondSim(context, callForwardingTarget, enabled)
        }

        fun storeCallForwardingFirstSim(context: Context, callForwardingTargetFirstSim: CallForwardingTarget, enabledFirstSim: Boolean = true) {
            // The old target must be read before the new one is written, because afterwards it can
            // no longer be moved into the recents.
            val oldCallForwardingTarget = Configuration.getConfiguration(context).callForwarding?.callForwardingTargetFirstSim

            this.updateRecentCallForwardingTargets(context, callForwardingTargetFirstSim, oldCallForwardingTarget)

            // Configuration is loaded again here, so this picks up any changes that
            // updateRecentCallForwardingTargets made.
            val callForwarding = Configuration.getConfiguration(context).callForwarding
                    ?: CallForwarding()
            callForwarding.apply {
                this.callForwardingTargetFirstSim = callForwardingTargetFirstSim
                this.enabledFirstSim = enabledFirstSim
            }

            this.storeCallForwardingToConfiguration(context, callForwarding)
        }

        fun storeCallForwardingSecondSim(context: Context, callForwardingTargetSecondSim: CallForwardingTarget, enabledSecondSim: Boolean = true) {
            // Mirrors the first-SIM flow: the old target is read, the recents are updated, and
            // then only the second slot's fields are set.
            val oldCallForwardingTarget = Configuration.getConfiguration(context).callForwarding?.callForwardingTargetSecondSim

            this.updateRecentCallForwardingTargets(context, callForwardingTargetSecondSim, oldCallForwardingTarget)

            val callForwarding = Configuration.getConfiguration(context).callForwarding
                    ?: CallForwarding()
            callForwarding.apply {
                this.callForwardingTargetSecondSim = callForwardingTargetSecondSim
                this.enabledSecondSim = enabledSecondSim
            }

            this.storeCallForwardingToConfiguration(context, callForwarding)
        }

    }
}
