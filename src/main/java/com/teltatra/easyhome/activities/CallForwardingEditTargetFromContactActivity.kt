/*
 * Resolves a contact, named by the lookup key in the launching intent, to one phone number. That
 * number is stored together with the contact's name as the forwarding target of the SIM slot from
 * the intent. A cursor loader started in onCreate queries the contact's phone rows, and
 * onLoadFinished collects their distinct numbers. When there is exactly one number, it is stored
 * at once and the screen goes back to call forwarding without showing any layout. Any other count
 * inflates a list of the numbers, and tapping one stores it the same way.
 */
package com.teltatra.easyhome.activities

import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import view.bindings.ListToolbarBinding
import java.io.Serializable

class CallForwardingEditTargetFromContactActivity : AppCompatActivity(),
    LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * The same id starts the loader in onCreate and destroys it in onDestroy.
     */
    private var loaderId = 0
    private lateinit var binding: ListToolbarBinding

    private val lookupKey: String? by lazy {
        readLookupKey()
    }

    private val adapter: ArrayAdapter<String> by lazy {
        createAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loaderManager.initLoader(loaderId, null, this)
    }

    /**
     * These indexes follow the projection order in onCreateLoader, where _ID sits at 0, so
     * reordering that array means updating them.
     */
    private val nameColumnIndex = 1
    private val normalizedNumberColumnIndex = 2
    private val numberColumnIndex = 3

    /**
     * Only phone-type rows of the contact whose lookup key matches are returned. The pattern holds
     * no wildcards, so LIKE compares against the whole key.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
        CursorLoader(
            this,
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME_ALTERNATIVE,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            "${ContactsContract.Contacts.LOOKUP_KEY} LIKE ? AND ${ContactsContract.CommonDataKinds.Phone.MIMETYPE} = " +
                    "'${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'",
            arrayOf(lookupKey),
            ""
    )

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        data.moveToFirst()

        // The name is read from the first row only, since every row is filtered to the same
        // contact.
        val name = data.getString(nameColumnIndex)

        // A LinkedHashSet drops duplicates but keeps cursor order. For example, two rows that both
        // have normalized number +4930123 give a single entry, so the contact is returned at once.
        val numbers = LinkedHashSet<String>()
        do {
            // priority: normalized > number
            val value = data.getString(normalizedNumberColumnIndex) ?: data.getString(numberColumnIndex)
            if (value != null) numbers.add(value)
        } while (data.moveToNext())

        if (numbers.size == 1) {
            returnContact(name!!, numbers.first())
        } else {
            // The layout is inflated only in this branch, so binding is set only when the list is
            // shown. onItemClick can fire only from that list, so binding is always set when it
            // runs.
            binding = ListToolbarBinding.inflate(layoutInflater)
            setContentView(binding.root)

            binding.toolbar.title = name

            binding.listView.adapter = adapter
            binding.listView.onItemClickListener = this

            with(adapter) {
                clear()
                addAll(numbers)
            }
        }
    }

    /**
     * Names and numbers were copied into strings in onLoadFinished, so no cursor reference needs
     * releasing here.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        // nothing to do here
    }

    override fun onDestroy() {
        loaderManager.destroyLoader(loaderId)

        super.onDestroy()
    }

    private fun returnContact(contactName: String, contactPhoneNumber: String) {
        val firstOrSecondSimCard =
            intent.getSerializableCompat<CallForwardingActivity.SimSlot>(FIRST_OR_SECOND_SIM_EXTRA)
        if (firstOrSecondSimCard != null) {
            CallForwarding.storeCallForwarding(
                this,
                firstOrSecondSimCard,
                CallForwardingTarget(contactName, contactPhoneNumber)
            )
        }
        val callForwardingIntent = Intent(this, CallForwardingActivity::class.java)
        callForwardingIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(callForwardingIntent)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The toolbar title set in onLoadFinished holds the contact name, and the string template
        // turns that CharSequence into a String.
        adapter.getItem(position)?.let { phoneNumber ->
            returnContact(
                "${binding.toolbar.title}",
                phoneNumber
            )
        }
    }
}

private fun CallForwardingEditTargetFromContactActivity.readLookupKey(): String? {
    val arguments = intent.extras
    return arguments?.getString(CONTACT_LOOKUP_KEY)
}

private fun CallForwardingEditTargetFromContactActivity.createAdapter(): ArrayAdapter<String> {
    return ArrayAdapter<String>(this, R.layout.list_item_profile, R.id.profile_item_title)
}

// reads a serializable extra with the API that fits the running platform version
private inline fun <reified T : Serializable> Intent.getSerializableCompat(name: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(name, T::class.java)
    } else {
        getSerializableExtra(name) as? T
    }
