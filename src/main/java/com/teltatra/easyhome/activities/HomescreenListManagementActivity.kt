/*
 * Lets the user edit the ordered list of apps, widgets and shortcuts shown on the home screen,
 * working on a temporary configuration copy until the user confirms. onCreate fills the list from
 * the stored configuration and copies it into the temporary configuration. New apps come back from
 * AddAppOrWidgetActivity through onActivityResult, and onResume matches the list's widgets to the
 * temporary configuration and writes the list back to it. Confirming logs the added and removed
 * entries, stores the list as the real configuration and finishes. If the list cannot be loaded, a
 * dialog replaces the list and closes the activity when dismissed.
 */
package com.teltatra.easyhome.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import app.analytics.LogEntry
import app.analytics.LogManager
import app.homescreen.HomescreenListItem
import app.homescreen.adapter.ListManagementAdapter
import app.ui.toList
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.App
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.Shortcut
import com.teltatra.easyhome.configuration.Widget
import androidx.appcompat.app.AppCompatActivity
import de.norlania.lib.view.BaseEditListView
import view.bindings.SegmentedListBinding

class HomescreenListManagementActivity : AppCompatActivity() {
    /**
     * Each value is built on its first access through the delegates below, so the dialog exists
     * only once a load has failed.
     */
    private val adapterLazy = lazy { createListAdapter() }
    /**
     * First read in onResume, this snapshot becomes the baseline that hasUnsavedChanges compares
     * against for the rest of the activity's life.
     */
    private val initialItemsLazy = lazy { loadInitialItems() }
    private val dialogLazy = lazy { buildDialog() }
    private lateinit var binding: SegmentedListBinding

    private val adapter by adapterLazy
    private val initialItems by initialItemsLazy
    private val dialog by dialogLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SegmentedListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val config = Configuration.getConfiguration(this)
        val apps = Configuration.getAppsAndWidgetsAndShortcuts(this, config)

        // A null list means the configuration could not be read, so the same hide-and-dialog
        // fallback as in onResume is used instead of an empty editor.
        if (apps != null) {
            adapter.addAll(apps)
            binding.appEditListView.setAdapter(adapter as ArrayAdapter<BaseEditListView.EditListItem>)
            // Every edit, reorder or removal re-checks whether the confirm button should be
            // enabled.
            binding.appEditListView.setOnChangeOccurredListener {
                updateConfirmButton()
            }

            binding.segmentedBar.setOnPositiveButtonClickListener {
                onConfirmed()
            }

            binding.segmentedBar.setOnNegativeButtonClickListener {
                onCancelled()
            }

            binding.textView.setOnClickListener {
                onAddClicked(it)
            }

            // Set the temporary configuration to be equal to the standard configuration on opening this activity.
            Configuration.setTemporaryConfigurationForEditing(this, config)

            // The add screen uses request code 0 here as well, so its result is handled by
            // onActivityResult exactly like a manual add.
            val isFirstStartup = intent.getBooleanExtra("EXTRA_FIRST_STARTUP", false)
            if(isFirstStartup){
                //open add activity directly when it is the first startup
                val addIntent = Intent(this, AddAppOrWidgetActivity::class.java)
                addIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivityForResult(addIntent, 0)
            }
        } else if (!dialog.isShowing) {
            binding.appEditListView.visibility = View.INVISIBLE
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Widgets may have changed in the temporary configuration while the add screen was open,
        // so the list is patched in place rather than rebuilt, which keeps the other items and
        // their order. Example: list widgets A,B and stored widgets B,C add C and remove A.
        val oldWidgets = binding.appEditListView.items.filterIsInstance<HomescreenListItem.WidgetItem>()
        val configTemp = Configuration.getTemporaryConfigurationForEditing(this)
        val newWidgets = Widget.getWidgets(this, configTemp)

        newWidgets.filterNot {
            oldWidgets.contains(it)
        }.forEach {
            binding.appEditListView.addItem(it)
        }

        oldWidgets.filterNot {
            newWidgets.contains(it)
        }.forEach {
            binding.appEditListView.removeItem(it)
        }
        val items = binding.appEditListView.items.filterIsInstance<HomescreenListItem>()
        // Writes the reconciled list back so the temporary file matches what the user now sees.
        Configuration.storeAppsAndWidgetsAndShortcuts(this, items, "temporary-configuration-for-editing.xml", configTemp)
        // Selects the last item, which is where addItem appends; an empty list passes -1.
        binding.appEditListView.selectPosition(items.size-1)

        if (initialItems != null) {
            updateConfirmButton()
        } else if (!dialog.isShowing) {
            binding.appEditListView.visibility = View.INVISIBLE
            dialog.show()
        }
    }

    private fun updateConfirmButton() {
        binding.segmentedBar.positiveButtonIsEnabled = hasUnsavedChanges()
    }

    private fun hasUnsavedChanges(): Boolean {
        // Compares whole lists by equality, so a reorder also counts as a change, and restoring
        // the original order disables confirm again. A null baseline always counts as changed.
        return binding.appEditListView.items != initialItems
    }

    private fun onConfirmed() {
        // Runs before the store so the getters it calls see the configuration as it was before
        // this save.
        dispatchChangeEvents()

        val apps: List<HomescreenListItem> = adapter.toList().filterNotNull()

        Configuration.storeAppsAndWidgetsAndShortcuts(this, apps)

        // An empty list leaves the initialization flag set, so only a non-empty confirmed list
        // clears it.
        if (!adapter.isEmpty) {
            Configuration.setShouldPerformInitialization(this, false)
        }

        finish()
    }

    private fun onCancelled() {
        finish()
    }

    /**
     * Swallowing back leaves the confirm and cancel buttons as the only ways out.
     */
    override fun onBackPressed() {
        // onBackPressed has no effect here
    }

    private fun createListAdapter(): ListManagementAdapter {
        return ListManagementAdapter(this)
    }

    private fun onAddClicked(view: View) {
        //store the current list in the temporary configuration file
        Configuration.storeAppsAndWidgetsAndShortcuts(this, adapter.toList().filterNotNull(), "temporary-configuration-for-editing.xml")

        val addIntent = Intent(this, AddAppOrWidgetActivity::class.java)
        addIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivityForResult(addIntent, 0)
    }

    private fun loadInitialItems(): List<HomescreenListItem>? {
        return Configuration.getAppsAndWidgetsAndShortcuts(this)
    }

    private fun buildDialog(): AlertDialog {
        // With nothing to edit, dismissing the dialog also closes the activity.
        return AlertDialog.Builder(this)
            .setTitle(R.string.app_detection_in_progress)
            .setMessage(R.string.please_wait)
            .setOnDismissListener { finish() }
            .create()
    }

    private fun dispatchChangeEvents(){
        // Diffs the adapter against the stored state in three groups: apps and widgets log both
        // removals and additions, shortcuts only removals. A null from App.getApps returns early,
        // so no widget or shortcut events are logged either. Example: stored apps A,B and list B,C
        // log A removed and C added.
        val previous = adapter.appItems

        val stored = App.getApps(this) ?: return

        //removal of an item
        for(item in stored.filterNot { previous.contains(it) }){
            LogManager.logEvent(this, LogEntry.LogEntryType.APP_OR_WIDGET_REMOVED, item.name)
        }

        //insertion of a new item
        for(item in previous.filterNot { stored.contains(it) }){
            LogManager.logEvent(this, LogEntry.LogEntryType.APP_OR_WIDGET_ADDED, item.name)
        }

        val prevWidgets = adapter.widgetItems
        val storedWidgets = Widget.getWidgets(this)

        //removal of an item
        for(item in storedWidgets.filterNot { prevWidgets.contains(it) }){
            LogManager.logEvent(this, LogEntry.LogEntryType.APP_OR_WIDGET_REMOVED, item.name)
        }

        //insertion of a new item
        for(item in prevWidgets.filterNot { storedWidgets.contains(it) }){
            LogManager.logEvent(this, LogEntry.LogEntryType.APP_OR_WIDGET_ADDED, item.name)
        }

        val prevShortcuts = adapter.shortcutItems

        // A null shortcut list skips shortcut logging.
        Shortcut.getShortcuts(this)?.let { shortcuts ->
            for(item in shortcuts.filterNot { prevShortcuts.contains(it) }){
                LogManager.logEvent(this, LogEntry.LogEntryType.SHORTCUT_REMOVED, item.name)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled add or any other request code leaves the list unchanged.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            //add App to list
            data?.run {
                val activityName = getStringExtra("EXTRA_ACTIVITY_NAME")
                val packageName = getStringExtra("EXTRA_PACKAGE_NAME")

                // If either extra is missing or no activity info is found, nothing is added and no
                // error is shown.
                if(activityName != null && packageName != null) {
                    val activityInfo = App.getActivityInfoFromActivityAndPackageName(this@HomescreenListManagementActivity, activityName, packageName)

                    activityInfo?.let {
                        val app = HomescreenListItem.AppItem.fromActivityInfo(this@HomescreenListManagementActivity, it)
                        binding.appEditListView.addItem(app)
                    }
                }
            }
        }
    }
}
