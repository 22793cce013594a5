/*
 * Lets the user pick an app to add. Apps missing from the temporary editing configuration load off
 * the main thread and are sorted into the list, and a tap returns the app's activity and package
 * names as the result. A null load shows an error dialog, and dismissing it closes the screen.
 */
package com.teltatra.easyhome.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.homescreen.adapter.HomescreenAdapter
import view.bindings.ListScreenBinding
import com.teltatra.easyhome.R
import com.teltatra.easyhome.configuration.App
import com.teltatra.easyhome.configuration.Configuration
import app.homescreen.HomescreenListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddAppActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adapter = HomescreenAdapter(this) { returnSelectedItem(it) }

        // ListView shows the empty view while it has no adapter or an empty one, so the progress
        // bar stays until a non-empty loaded list is attached.
        binding.listView.setEmptyView(binding.progressBar)

        val mainUIScope = CoroutineScope(Dispatchers.Main)
        mainUIScope.launch {
            // Reading the configuration and the installed apps runs on the IO dispatcher, and the
            // result is handled back on the main thread.
            val allApps = withContext(Dispatchers.IO) {
                App.getAppsNotInConfiguration(
                    this@AddAppActivity,
                    Configuration.getTemporaryConfigurationForEditing(this@AddAppActivity)
                )
            }
            if (allApps != null) {
                adapter.addAll(allApps)
                adapter.sort(HomescreenListItem.comparator)
                binding.listView.adapter = adapter
            } else {
                val builder = AlertDialog.Builder(this@AddAppActivity)
                    .setTitle(R.string.error_could_not_load_apps_title)
                    .setMessage(R.string.error_could_not_load_apps_detailed)
                    .setOnDismissListener { onErrorDialogDismissed(it) }
                builder.show()
            }
        }
    }

    private fun returnSelectedItem(homescreenListItem: HomescreenListItem) {
        // The extras go on the intent that started this activity, which is then returned; an item
        // that is not an AppItem yields null for both names.
        intent.putExtra(EXTRA_ACTIVITY_NAME, (homescreenListItem as? HomescreenListItem.AppItem)?.activityName)
        intent.putExtra(EXTRA_PACKAGE_NAME, (homescreenListItem as? HomescreenListItem.AppItem)?.packageName)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onErrorDialogDismissed(di: DialogInterface) {
        finish()
    }

    companion object {
        const val EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME"
        const val EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME"
    }
}
