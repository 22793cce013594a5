/*
 * Shows an about screen with a formatted summary text and four entries, each of which opens a
 * dialog with one library's name and full licence text when tapped. All four click handlers funnel
 * into showLicence and differ only in the pair of string resources they pass.
 */
package com.teltatra.easyhome.activities

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import view.bindings.PreferencesScreenBinding
import com.teltatra.easyhome.R
import de.norlania.lib.view.MessageDialog

class AboutEasyHomeActivity : AppCompatActivity() {
    private fun onFirstLibraryClick(view: View) {
        showLicence(R.string.library_1_licence, R.string.library_1_full_licence)
    }

    private fun onSecondLibraryClick(view: View) {
        showLicence(R.string.library_2_licence, R.string.library_2_full_licence)
    }

    private fun onThirdLibraryClick(view: View) {
        showLicence(R.string.library_3_licence, R.string.library_3_full_licence)
    }

    private fun onFourthLibraryClick(view: View) {
        showLicence(R.string.library_4_licence, R.string.library_4_full_licence)
    }

    /**
     * Both arguments must be string resource ids, and the dialog's button is labelled with the
     * shared close string.
     */
    private fun showLicence(@StringRes libraryNameResource: Int, @StringRes licenceResource: Int) {
        val dialog = MessageDialog(
            this,
            getString(libraryNameResource),
            getString(licenceResource),
            getString(R.string.close)
        )
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PreferencesScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The summary resource is formatted with two arguments, a string and then an integer, so
        // its placeholders must accept them in that order.
        binding.summaryText.text = getString(
            R.string.about_easyhome_summary_text,
            "2.01.00",
            24
        )

        binding.firstItem.setOnClickListener { onFirstLibraryClick(it) }
        binding.fourthItem.setOnClickListener { onFourthLibraryClick(it) }
        binding.thirdItem.setOnClickListener { onThirdLibraryClick(it) }
        binding.secondItem.setOnClickListener { onSecondLibraryClick(it) }
    }
}
