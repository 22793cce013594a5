/*
 * Tests the screens that set a SIM's forwarding target: choosing from recent targets, and typing a
 * number that is validated first. It also checks how storing targets fills the recent list. The
 * recent list is newest first, holds at most five entries, has no duplicate numbers and never
 * includes the current target. Each screen is started with the SIM slot extra, and the results are
 * read back from the stored configuration.
 */
package com.teltatra.easyhome.callforwarding

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.activities.CallForwardingActivity.SimSlot
import com.teltatra.easyhome.activities.CallForwardingEditTargetActivity
import com.teltatra.easyhome.activities.CallForwardingEditTargetEnterPhoneNumberActivity
import com.teltatra.easyhome.activities.FIRST_OR_SECOND_SIM_EXTRA
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import com.teltatra.easyhome.configuration.Configuration
import de.norlania.lib.view.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import view.bindings.ListScreenWithItemsBinding
import view.bindings.SegmentedFormBinding

@RunWith(RobolectricTestRunner::class)
class CallForwardingEditTargetTest {
    private val app = RuntimeEnvironment.getApplication()

    private val Activity.root get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Starts activity A with its intent carrying the SIM slot.
     */
    private inline fun <reified A : Activity> start(slot: SimSlot) =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).putExtra(FIRST_OR_SECOND_SIM_EXTRA, slot)).setup().get()

    @Test
    fun recentTargetIsPickedForItsSim() {
        val older = CallForwardingTarget("Bob", "+4930111")
        val newer = CallForwardingTarget(null, "+4930222")
        // Stored in this order, so the newer one must be listed first.
        CallForwardingRecentTargets.store(app, older)
        CallForwardingRecentTargets.store(app, newer)

        val activity = start<CallForwardingEditTargetActivity>(SimSlot.SECOND)
        val screen = ListScreenWithItemsBinding.bind(activity.root)
        val adapter = screen.listView.adapter
        assertEquals(listOf(newer, older), (0 until adapter.count).map { adapter.getItem(it) })
        // The fixed first item is the entry for typing a number, not a recent target.
        assertEquals(app.getString(R.string.enter_forwarding_number), screen.firstItem.text)

        // Position 1 is the older target. Picking it stores it for the second SIM only, switches
        // forwarding on and closes the screen.
        shadowOf(screen.listView).performItemClick(1)
        val stored = Configuration.getConfiguration(app).callForwarding!!
        assertEquals(older, stored.callForwardingTargetSecondSim)
        assertTrue(stored.enabledSecondSim)
        assertNull(stored.callForwardingTargetFirstSim)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun typedNumberIsValidatedThenStored() {
        val activity = start<CallForwardingEditTargetEnterPhoneNumberActivity>(SimSlot.FIRST)
        val form = SegmentedFormBinding.bind(activity.root)
        val positive = form.segmentedBar.findViewById<android.view.View>(R.id.itemSubtitle)

        // Letters make the number invalid. A ConfirmDialog appears and nothing is stored, so no
        // call-forwarding configuration exists yet.
        form.formEditText.setText("030-12ab")
        positive.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ConfirmDialog && dialog.isShowing)
        assertNull(Configuration.getConfiguration(app).callForwarding)

        form.formEditText.setText("+4930555")
        positive.performClick()
        // The valid number is stored without a contact name, and the main call-forwarding screen
        // opens.
        assertEquals(CallForwardingTarget(phoneNumber = "+4930555"), Configuration.getConfiguration(app).callForwarding!!.callForwardingTargetFirstSim)
        assertEquals(CallForwardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun recentTargetsNewestFirstFiveAtMostWithoutCurrentOrDuplicates() {
        // Targets T1 to T8 have the numbers +493001 to +493008.
        val targets = (1..8).map { CallForwardingTarget("T$it", "+49300$it") }
        // Choosing A, B, then A again: A is current, B the only recent one.
        CallForwarding.storeCallForwardingFirstSim(app, targets[0])
        CallForwarding.storeCallForwardingFirstSim(app, targets[1])
        CallForwarding.storeCallForwardingFirstSim(app, targets[0])
        // Storing A again moves it out of the recent list, because the current target is never
        // listed.
        assertEquals(listOf(targets[1]), CallForwardingRecentTargets.get(app))

        // T2 to T8 are stored in turn. T8 ends as current, and the recent list is T7, T6, T5, T4,
        // T3, capped at five.
        targets.drop(1).forEach { CallForwarding.storeCallForwardingFirstSim(app, it) }
        // Each replaced target moves to the front; the current one (the last) is not listed.
        assertEquals(targets.dropLast(1).reversed().take(5), CallForwardingRecentTargets.get(app))
        // A changed name for the same number leaves the recent targets as they are.
        CallForwarding.storeCallForwardingFirstSim(app, targets.last().copy(contactName = "Renamed"))
        // Recent entries are keyed by number, so renaming the current target changes nothing.
        assertEquals(targets.dropLast(1).reversed().take(5), CallForwardingRecentTargets.get(app))
    }
}
