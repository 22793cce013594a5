/*
 * Lets the user pick a phone contact as a call-forwarding target, searching contacts by name and
 * passing the chosen contact's lookup key and the SIM slot on to the next editing screen. Each
 * resume checks the READ_CONTACTS permission. If it is granted, a loader queries contacts whose
 * alternative display name contains the search text. If it is not, the form is disabled and the
 * user is asked for the permission, with a preference flag deciding between the first request, a
 * rationale dialog and a settings dialog. Each text change restarts the loader, and the adapter
 * bolds the matched text in each row.
 */
package com.teltatra.easyhome.activities

import android.Manifest
import android.app.LoaderManager
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.text.editPreferences
import app.text.fromHtml
import app.text.getDefaultPreferences
import app.text.hideKeyboard
import app.text.toggleKeyboard
import app.text.wrapFirstMatch
import app.ui.setGroupEnabled
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.CallForwardingActivity.SimSlot
import de.norlania.lib.view.ConfirmDialog
import de.norlania.lib.view.ThreeButtonDialog
import view.bindings.FormListBinding

class CallForwardingEditTargetFromContactsActivity :
        AppCompatActivity(),
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * One loader is used for the whole screen, so init, restart and destroy all refer to the same
     * query.
     */
    private var loaderId = 0
    /**
     * Must match the position of LOOKUP_KEY in the projection built in onCreateLoader: _ID is 0,
     * LOOKUP_KEY is 1, DISPLAY_NAME_ALTERNATIVE is 2.
     */
    private val lookupColumnIndex = 1
    /**
     * Compared in onRequestPermissionsResult, so results from other requests are ignored there.
     */
    private val permissionRequestCode = 1

    private lateinit var binding: FormListBinding

    /**
     * Created on first access in onCreate with no cursor. Rows appear only after onLoadFinished
     * swaps a cursor in.
     */
    private val cursorAdapter: SimpleCursorAdapter by lazy { createCursorAdapter() }

    /**
     * Binds only the display name column and changes how its text is rendered.
     */
    private inner class ContactNameAdapter(
            context: Context,
            from: Array<String>,
            to: IntArray
    ) : SimpleCursorAdapter(context, R.layout.layout_list_item, null, from, to, 0) {

        override fun setViewText(view: TextView?, text: String) {
            // Reads the current search text on every bind, so rows bound after a restart show the
            // new match without a new adapter.
            val withWrappedMatches =
                    text.wrapFirstMatch(
                            valueToFind = binding.formEditText.text,
                            prefix = "<b>",
                            suffix = "</b>",
                            ignoreCase = true
                    )
            // The bold tags are added as markup, so the string must be converted from HTML before
            // it is shown.
            view?.text = withWrappedMatches.fromHtml()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FormListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The frame acts as both a clear button and a button that opens the keyboard (see
        // onClearClicked).
        binding.frameLayout.setOnClickListener(::onClearClicked)
        binding.formEditText.setOnEditorActionListener(::onSearchEditorAction)
        binding.formEditText.setOnTextChangedListener(::onSearchTextChanged)
        binding.listView.apply {
            adapter = cursorAdapter
            onItemClickListener = this@CallForwardingEditTargetFromContactsActivity
        }
    }

    override fun onResume() {
        val isPermissionGranted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
                        PackageManager.PERMISSION_GRANTED
        // Runs on every resume, so a permission granted in the system settings takes effect when
        // the user returns.
        if (isPermissionGranted) {
            // Once access is granted the flag is reset, so a later revocation starts again with a
            // plain request.
            contactPermissionRationaleWasShown = false
            binding.listView.adapter = cursorAdapter
            // initLoader reuses an existing loader with this id, so resuming does not restart the
            // query.
            loaderManager.initLoader(loaderId, null, this)
            listOf(binding.formEditText, binding.listView).forEach { it.setGroupEnabled(true) }
        } else {
            // Drops any earlier query so no contact data stays visible after access is revoked.
            loaderManager.destroyLoader(loaderId)
            listOf(binding.formEditText, binding.listView).forEach { it.setGroupEnabled(false) }

            val requestPermissions = ::requestContactsPermission

            val shouldShowRequestPermissionRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.READ_CONTACTS
                    )

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial. The stored flag tells these apart: if a rationale was
            // shown earlier, the user is offered the app settings instead of a request the system
            // would not show.
            when {
                shouldShowRequestPermissionRationale -> {
                    contactPermissionRationaleWasShown = true
                    // The rationale dialog is given the request as its action.
                    ConfirmDialog(
                                    this,
                                    getString(R.string.contacts_permission_title),
                                    getString(R.string.dialog_raidio_ok),
                                    requestPermissions
                            )
                            .show()
                }

                // Offers two choices: close this screen, or open this app's details page in the
                // system settings.
                contactPermissionRationaleWasShown ->
                        ThreeButtonDialog(
                                        this,
                                        getString(R.string.no_contacts_permission_title),
                                        getString(R.string.dialog_raidio_ok),
                                        getString(R.string.settings),
                                        ::finishWithoutPermission,
                                        ::openAppSettings
                                )
                                .show()

                else -> requestPermissions()
            }
        }
        super.onResume()
    }

    private fun onSearchTextChanged(text: String) {
        // The icon depends on the field's current content, not on the parameter. An empty field
        // shows the contacts icon, and any text shows the cancel icon.
        val image =
                if (binding.formEditText.text.isEmpty()) {
                    R.drawable.ic_contacts
                } else {
                    R.drawable.cancel_icon_b
                }
        binding.imageView.setImageDrawable(ContextCompat.getDrawable(this, image))
        // restartLoader discards the old query, so onCreateLoader runs again with the new filter
        // text.
        loaderManager.restartLoader(loaderId, null, this)
    }

    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            binding.formEditText.clearFocus()
            hideKeyboard()
        }
        // Returning false lets the default editor action handling go on after the keyboard is
        // hidden.
        return false
    }

    private fun onClearClicked(view: View) {
        // With text present the frame clears the search. With an empty field it focuses the field
        // and toggles the keyboard.
        if (binding.formEditText.text.isNotEmpty()) {
            binding.formEditText.setText("")
        } else {
            binding.formEditText.requestFocus()
            toggleKeyboard()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = ContactsContract.Contacts.CONTENT_URI
        val columns =
                arrayOf(
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE
                )
        // The search text is bound as an argument wrapped in wildcards. For example, "ann" becomes
        // "%ann%", which matches any name containing it. An empty field gives "%%", which matches
        // every contact with a name.
        var selection = "${ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE} LIKE ?"
        // HAS_PHONE_NUMBER is used as a boolean, so contacts without a number are left out.
        selection += " AND ${ContactsContract.Contacts.HAS_PHONE_NUMBER}"
        val selectionArgs = arrayOf("%" + binding.formEditText.text + "%")
        // NOCASE sorts names alphabetically whatever their case.
        val sortOrder = "${ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE} COLLATE NOCASE ASC"
        return CursorLoader(this, uri, columns, selection, selectionArgs, sortOrder)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // swapCursor does not close the cursor it replaces. The loader owns and closes its
        // cursors.
        cursorAdapter.swapCursor(cursor)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val cursor = cursorAdapter.cursor
        // The clicked position matches the cursor row because the adapter shows rows in cursor
        // order.
        cursor.moveToPosition(position)
        val key = cursor.getString(lookupColumnIndex)
        // The SIM slot comes from the intent that started this screen and is passed on under the
        // same key.
        val simSlot =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                            "FIRST_OR_SECOND_SIM_EXTRA",
                            SimSlot::class.java
                    )
                } else {
                    // Before API 33 the untyped getter is used, and the safe cast turns a missing
                    // or wrong value into null.
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("FIRST_OR_SECOND_SIM_EXTRA") as? SimSlot
                }

        // Without a SIM slot the click does nothing.
        simSlot?.let { simSlotNonNull ->
            val extras =
                    arrayOf(
                            "CONTACT_LOOKUP_KEY" to key,
                            "FIRST_OR_SECOND_SIM_EXTRA" to simSlotNonNull
                    )
            val editIntent =
                    Intent(
                            this,
                            CallForwardingEditTargetFromContactActivity::class.java
                    )
            for (extra in extras) {
                editIntent.putExtra(extra.first, extra.second)
            }
            // Brings an existing instance of the edit screen to the front instead of stacking a
            // new one.
            editIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(editIntent)
        }
    }

    private fun createCursorAdapter(): ContactNameAdapter {
        val from = arrayOf(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE)
        val to = intArrayOf(R.id.contacts_lookup_item)
        return ContactNameAdapter(context = this, from = from, to = to)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, as happens when the request is cancelled, gives null
            // here and counts as a denial, so the screen closes.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                listOf(binding.formEditText, binding.listView).forEach { it.setGroupEnabled(true) }
                // Starts the query right away, because the resume triggered by the permission
                // dialog may already have run while the permission was still missing.
                loaderManager.initLoader(loaderId, null, this)
                contactPermissionRationaleWasShown = false
            } else {
                loaderManager.destroyLoader(loaderId)
                finish()
            }
        }
    }

    private fun requestContactsPermission() {
        ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                permissionRequestCode
        )
    }

    private fun finishWithoutPermission() {
        finish()
    }

    private fun openAppSettings() {
        // The package URI points the settings screen at this app's own details page.
        startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null))
        )
    }

    // Stored in the default shared preferences so the settings dialog is offered after a denied rationale.
    private var Context.contactPermissionRationaleWasShown: Boolean
        get() = getDefaultPreferences().getBoolean(CONTACT_PERMISSION_RATIONALE_WAS_SHOWN, false)
        set(value) {
            // Written to preferences, so the flag still holds after this screen finishes and is
            // read again on the next resume.
            editPreferences { putBoolean(CONTACT_PERMISSION_RATIONALE_WAS_SHOWN, value) }
        }

    companion object {
        /**
         * Preference key for the stored rationale flag. Changing it loses any stored value.
         */
        const val CONTACT_PERMISSION_RATIONALE_WAS_SHOWN =
                "CONTACT_PERMISSION_RATIONALE_WAS_SHOWN"
    }
}
