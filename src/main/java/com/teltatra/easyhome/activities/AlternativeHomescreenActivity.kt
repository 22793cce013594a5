/*
 * Lets the user choose another installed home-screen app or clear the choice, starting from the
 * launcher stored in the configuration. The choice lives only in selectedLauncher until onPause.
 * There it is compared with the stored value to log activation or deactivation, then stored or
 * removed, and the selected label is logged.
 */
package com.teltatra.easyhome.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.homescreen.adapter.SingleChoiceAdapter
import app.analytics.LogEntry
import app.analytics.LogManager
import view.bindings.ListSubheadlineBinding
import com.teltatra.easyhome.configuration.AlternativeLauncher
import com.teltatra.easyhome.configuration.Configuration
import app.ui.ViewUtils.setVisible

class AlternativeHomescreenActivity : AppCompatActivity() {

    /**
     * Null means no alternative launcher is chosen.
     */
    private var selectedLauncher: AlternativeLauncher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListSubheadlineBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // get previously selected launcher
        selectedLauncher = Configuration.getConfiguration(this).alternativeLauncher

        val adapter = SingleChoiceAdapter(this, object : SingleChoiceAdapter.SelectionListener {
            override fun onLauncherSelected(alternativeLauncher: AlternativeLauncher) {
                setVisible(binding.deactivateButton, true)
                selectedLauncher = alternativeLauncher
            }
        })

        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // Every activity answering the home intent is listed except those of this app's own
        // package and the system settings package.
        val alternativeLaunchers = packageManager.queryIntentActivities(intent, 0)
            .filter { info -> info.activityInfo.packageName != packageName }
            .filter { info -> info.activityInfo.packageName != "com.android.settings" }
            .map { info -> info.activityInfo }
            .map { info ->
                AlternativeLauncher(
                    info.packageName, info.name, info
                        .loadLabel(packageManager).toString()
                )
            }

        adapter.addAll(alternativeLaunchers)
        // indexOf matches with equals and returns -1 when the stored launcher is null or not among
        // the results, which leaves nothing selected.
        adapter.selectedPosition = alternativeLaunchers.indexOf(selectedLauncher)
        binding.listView.adapter = adapter

        val deactivateSettingButton = binding.deactivateButton
        // show the deactivation button only if an alternative home screen has already been selected
        setVisible(deactivateSettingButton, adapter.selectedPosition != -1)
        deactivateSettingButton.setOnClickListener {
            this.clearSelection(deactivateSettingButton, adapter)
        }
    }

    /**
     * Clears only the in-memory choice and the list highlight; nothing is stored until onPause.
     */
    private fun clearSelection(deactivateButton: TextView, adapter: SingleChoiceAdapter) {
        setVisible(deactivateButton, false)
        selectedLauncher = null
        adapter.selectedPosition = -1
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        // The configuration is read before storing, so previousLauncher still holds the old value
        // to compare against.
        val configuration = Configuration.getConfiguration(this)
        val previousLauncher = configuration.alternativeLauncher
        // Only a change between no launcher and some launcher is logged here; switching from
        // launcher A to launcher B logs neither event.
        if (previousLauncher != null && selectedLauncher == null) {
            LogManager.logEvent(
                this,
                LogEntry.LogEntryType.ALTERNATIVE_HOMESCREEN_DEACTIVATED
            )
        } else if (previousLauncher == null && selectedLauncher != null) {
            LogManager.logEvent(
                this,
                LogEntry.LogEntryType.ALTERNATIVE_HOMESCREEN_ACTIVATED
            )
        }

        if (selectedLauncher != null) {
            AlternativeLauncher.storeAlternativeLauncher(this, selectedLauncher!!, configuration)
        } else {
            AlternativeLauncher.removeAlternativeLauncher(this, configuration)
        }

        // log event
        val selectedLauncherLabel: String? = selectedLauncher?.launcherLabel
        // This fires on each pause while a launcher is selected, whether it changed or not; for
        // example, going from none to X logs ACTIVATED and then SET.
        selectedLauncherLabel?.let {
            LogManager.logEvent(this, LogEntry.LogEntryType.ALTERNATIVE_HOMESCREEN_SET, selectedLauncherLabel)
        }
        super.onPause()
    }
}
