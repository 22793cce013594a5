package com.teltatra.easyhome.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.homescreen.adapter.QuickSettingAdapter
import com.teltatra.easyhome.configuration.Configuration
import view.bindings.ListScreenBinding2

/**
 * Implement the quick settings activity - just a list view with the quick setting adapter and the
 * configured quick settings
 */
class QuickSettingsActivity : AppCompatActivity() {

    private val quickSettingsAdapter: QuickSettingAdapter by lazy { createQuickSettingsAdapter() }

    private fun createQuickSettingsAdapter() = QuickSettingAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListScreenBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        binding.listView.adapter = quickSettingsAdapter
        // A null list leaves the screen empty. Settings not available on this device are filtered
        // out.
        val quickSettings = Configuration.getConfiguration(this).availableQuickSettings
        if (quickSettings != null) {
            quickSettingsAdapter.addAll(quickSettings.filter { it.isQuickSettingAvailable(this) })
        }
    }

    override fun onDestroy() {
        // Each listener remover is invoked once before the activity is torn down.
        quickSettingsAdapter.listenerRemovers.forEach { it() }
        super.onDestroy()
    }
}
