/*
 * Lets the user pick the call-forwarding target for the SIM slot passed in the launching intent.
 * Two fixed items lead to other screens that receive the same slot extra: the first to typing a
 * number, the second to choosing a contact. Below them, a list shows recent targets and is
 * refilled in onResume each time the screen comes back to the front. Tapping a recent target
 * stores it for the slot and leaves the screen. Without a slot extra, the fixed items get no
 * listeners, and list taps leave without storing anything.
 */
package com.teltatra.easyhome.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.teltatra.easyhome.R
import com.teltatra.easyhome.callforwarding.CallForwardingRecentTargets
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import com.teltatra.easyhome.configuration.Configuration
import view.bindings.ListScreenWithItemsBinding
import androidx.core.view.isVisible
import java.io.Serializable

class CallForwardingEditTargetActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    private lateinit var binding: ListScreenWithItemsBinding

    /**
     * The adapter is created on first access, which happens in onCreate once the activity has a
     * context; onResume then reuses the same instance.
     */
    private val adapter: ArrayAdapter<CallForwardingTarget> by lazy {
        createAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListScreenWithItemsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the slot is null, neither fixed item reacts to clicks and the first item keeps its
        // layout text.
        val firstOrSecondSimCard =
            intent.getSerializableCompat<CallForwardingActivity.SimSlot>(FIRST_OR_SECOND_SIM_EXTRA)
        if (firstOrSecondSimCard != null) {
            binding.secondItem.setOnClickListener { view ->
                openContactsPicker(firstOrSecondSimCard, view)
            }

            // Each slot checks its own stored target. Through the safe call, a missing
            // configuration block also counts as no target.
            if (firstOrSecondSimCard == CallForwardingActivity.SimSlot.FIRST) {
                val configuration = Configuration.getConfiguration(this)
                val callForwarding = configuration.callForwarding
                if (callForwarding?.callForwardingTargetFirstSim == null) {
                    binding.firstItem.text = getString(R.string.enter_forwarding_number)
                }
            } else if (firstOrSecondSimCard == CallForwardingActivity.SimSlot.SECOND) {
                val configuration = Configuration.getConfiguration(this)
                val callForwarding = configuration.callForwarding
                if (callForwarding?.callForwardingTargetSecondSim == null) {
                    binding.firstItem.text = getString(R.string.enter_forwarding_number)
                }
            }

            binding.firstItem.setOnClickListener { view ->
                openPhoneNumberEntry(firstOrSecondSimCard, view)
            }
        }

        binding.listView.adapter = adapter
        binding.listView.onItemClickListener = this
    }

    private fun openContactsPicker(firstOrSecondSimCard: CallForwardingActivity.SimSlot, view: View) {
        val pickerIntent = Intent(this, CallForwardingEditTargetFromContactsActivity::class.java)
        pickerIntent.putExtra(FIRST_OR_SECOND_SIM_EXTRA, firstOrSecondSimCard)
        // REORDER_TO_FRONT brings an existing instance of that screen forward instead of stacking
        // a second one.
        pickerIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(pickerIntent)
    }

    private fun openPhoneNumberEntry(firstOrSecondSimCard: CallForwardingActivity.SimSlot, view: View) {
        val entryIntent = Intent(this, CallForwardingEditTargetEnterPhoneNumberActivity::class.java)
        entryIntent.putExtra(FIRST_OR_SECOND_SIM_EXTRA, firstOrSecondSimCard)
        entryIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(entryIntent)
    }

    /**
     * For example, tapping position 2 stores the third recent target for the slot. onBackPressed
     * runs whether or not anything was stored.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val value = adapter.getItem(position)
        if (value != null) {
            val firstOrSecondSimCard =
                intent.getSerializableCompat<CallForwardingActivity.SimSlot>(FIRST_OR_SECOND_SIM_EXTRA)
            if (firstOrSecondSimCard != null) {
                CallForwarding.storeCallForwarding(this, firstOrSecondSimCard, value)
            }
        }
        onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // updating items
        with(adapter) {
            // Clearing first keeps entries from an earlier visit from being listed twice when the
            // recent targets are added again.
            clear()

            val recentTargets = CallForwardingRecentTargets.get(this@CallForwardingEditTargetActivity)
            if (recentTargets.isNotEmpty()) addAll(recentTargets)
        }

        // The heading above the list is shown only when there is at least one recent target.
        binding.subheadline.isVisible = !adapter.isEmpty
    }
}

private fun CallForwardingEditTargetActivity.createAdapter(): ArrayAdapter<CallForwardingTarget>{
    return ArrayAdapter<CallForwardingTarget>(this, R.layout.list_item_profile, R.id.profile_item_title)
}

// reads a serializable extra with the API that fits the running platform version
private inline fun <reified T : Serializable> Intent.getSerializableCompat(name: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(name, T::class.java)
    } else {
        // Before that API level, as? yields null instead of throwing when the extra is absent or
        // holds another type.
        getSerializableExtra(name) as? T
    }
