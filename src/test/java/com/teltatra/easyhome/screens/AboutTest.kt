/*
 * Checks the About screen. Its summary line is built from this package's version name and code.
 * Each of the four library rows must open a dialog holding that library's name and full licence
 * text, and the dialog's close button must dismiss it. A separate check builds a
 * ListItemSubheadline with boldText set and expects a bold label with a real text size.
 */
package com.teltatra.easyhome.screens

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.AboutEasyHomeActivity
import de.norlania.lib.view.ListItemSubheadline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import view.bindings.PreferencesScreenBinding

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun versionSummaryAndLicenceDialogs() {
        val activity = Robolectric.buildActivity(AboutEasyHomeActivity::class.java).setup().get()
        // The screen's root layout is the first child of android.R.id.content, and the generated
        // binding is bound to that view.
        val binding = PreferencesScreenBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // The summary names this package's version.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // versionCode is deprecated in favour of longVersionCode, but the summary string is
        // formatted with it, so the warning is suppressed here.
        @Suppress("DEPRECATION")
        assertEquals(context.getString(R.string.about_easyhome_summary_text, packageInfo.versionName, packageInfo.versionCode),
            binding.summaryText.text.toString())

        val licences = listOf(
            R.string.library_1_licence to R.string.library_1_full_licence, R.string.library_2_licence to R.string.library_2_full_licence,
            R.string.library_3_licence to R.string.library_3_full_licence, R.string.library_4_licence to R.string.library_4_full_licence)
        // zip pairs rows and licence pairs in order, so the first row must open library 1's
        // dialog, and so on; with unequal counts, the extra items on either side are never
        // checked.
        listOf(binding.firstItem, binding.secondItem, binding.thirdItem, binding.fourthItem).zip(licences) { item, (name, licence) ->
            item.findViewById<View>(R.id.contentLayout).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            val texts = dialog.window!!.decorView.viewsOf(TextView::class.java)
            // The close button is a TextView too, so its text is filtered out before comparing
            // against exactly the name followed by the licence.
            assertEquals(listOf(context.getString(name), context.getString(licence)), texts.map { it.text.toString() }.filter { it != context.getString(R.string.close) })
            // The close button dismisses it.
            texts.single { it.text == context.getString(R.string.close) }.performClick()
            assertFalse(dialog.isShowing)
        }
    }

    /** A subheadline marked bold in a layout shows its text bold. */
    @Test
    fun boldSubheadlineStaysVisible() {
        // The attribute set carries only boldText, so the bold style and non-zero size must come
        // from the view's own handling of that flag and its defaults.
        val headline = ListItemSubheadline(context, Robolectric.buildAttributeSet().addAttribute(R.attr.boldText, "true").build())
        val label = headline.findViewById<TextView>(R.id.labelText)
        assertTrue(label.typeface.style == Typeface.BOLD && label.textSize > 0)
    }
}
