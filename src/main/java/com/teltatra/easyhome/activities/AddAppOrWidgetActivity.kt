/*
 * Lists the call-forwarding widget providers installed for the home screen, each flagged as added
 * when the temporary editing configuration already holds a widget of that provider class. On every
 * pause it writes the flagged ones back to that configuration file. A separate item hands over to
 * AddAppActivity and, on success, forwards that result to this activity's caller.
 */
package com.teltatra.easyhome.activities

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.homescreen.adapter.WidgetAdapter
import view.bindings.ListItemsScreenBinding
import com.teltatra.easyhome.callforwarding.CallForwardingWidget
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.Widget
import app.homescreen.HomescreenListItem
import app.homescreen.WidgetManagementModel
import app.text.loadWidgetLabel
import app.ui.toList

class AddAppOrWidgetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListItemsScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The first access to the lazy adapter creates it here, once the activity context exists.
        binding.listView.adapter = adapter
        val widgets = Widget.getWidgets(
            this,
            Configuration.getTemporaryConfigurationForEditing(this)
        )
        val listOfCallForwardingWidgetNames = widgets.map { it.appWidgetProviderClassName }

        // A provider counts only if its class is CallForwardingWidget and its category equals the
        // home-screen flag exactly, so a provider that also declares another category is left out.
        adapter.addAll(
            AppWidgetManager.getInstance(this).installedProviders
                .filter { it -> it.provider.className == CallForwardingWidget::class.java.name }
                .filter { it -> it.widgetCategory == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN }
                .map {
                WidgetManagementModel(
                    name = it.loadWidgetLabel(this),
                    appWidgetProviderInfo = it,
                    isAdded = listOfCallForwardingWidgetNames.contains(it.provider.className)
                )
            }.sortedWith(WidgetManagementModel.comparator)
        )

        binding.firstItem.setOnClickListener { openAddApp(it) }
    }

    private fun openAddApp(view: View) {
        val intent = Intent(this, AddAppActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // Request code 0 is the only code checked in onActivityResult.
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // A cancelled pick leaves this screen open, while a successful one passes the picked
            // app's extras straight through.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Null entries are skipped and only items marked as added are kept, so items not marked
        // are absent from the stored configuration.
        val allWidgets = adapter.toList()
            .filterNotNull()
            .filter { item -> item.isAdded }
            .map { item ->
                HomescreenListItem.WidgetItem.fromProviderInfo(
                    this,
                    item.appWidgetProviderInfo
                )
            }
        Widget.storeWidgets(this, allWidgets, TEMPORARY_CONFIGURATION_NAME)
    }

    private val adapter by lazy { createAdapter() }

    private fun createAdapter(): WidgetAdapter {
        return WidgetAdapter(this)
    }

    companion object {
        const val TEMPORARY_CONFIGURATION_NAME = "temporary-configuration-for-editing.xml"
    }

}
