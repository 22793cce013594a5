package scratchviews

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teltatra.easyhome.R
import com.teltatra.easyhome.customviews.AppEditListView
import com.teltatra.easyhome.customviews.LuminanceToolbar
import de.norlania.lib.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchViewsInflateTest {
    class Item(val name: String) : BaseEditListView.EditListItem {
        override fun toString() = name
    }

    @Test
    fun allViews() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(R.style.AppTheme)
        controller.setup()
        val attrs = Robolectric.buildAttributeSet().build()
        val root = FrameLayout(activity)
        activity.setContentView(root)

        val toolbar = ActionBarToolbar(activity)
        toolbar.title = "T"; toolbar.subtitle = "S"
        assertEquals("T", toolbar.title)
        root.addView(toolbar)

        val check = CheckableItemView(activity)
        check.setText("x"); var changed = false
        check.setOnCheckedChangeListener { _, _ -> changed = true }
        check.isChecked = true
        assertTrue(check.isChecked && changed)

        val ind = CircularProgressIndicator(activity)
        ind.showLoading(); ind.showError(); ind.showSuccess(); ind.showLoading()
        val splash = CircularProgressLoadingSplashscreen(activity, attrs)
        splash.statusTextLoading = "loading"
        splash.showLoading(); splash.showError(); splash.showSuccess()

        ConfirmDialog(activity, "m", "b") {}.show()
        MessageDialog(activity, "a", "b", "c").show()
        ThreeButtonDialog(activity, "m", "1", "2").show()

        val li = ListItem(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "hello").addAttribute(R.attr.largeText, "true").build())
        assertEquals("hello", li.text)
        li.isEnabled = false
        ListItemSubheadline(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.subheadlineText, "sub").build())
        val lwi = ListItemWithIcon(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.label, "lab").addAttribute(R.attr.dividerVisible, "false").build())
        assertEquals("lab", lwi.text); assertFalse(lwi.dividerIsVisible)
        val sw = ListItemWithSwitch(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.checkedText, "on").addAttribute(R.attr.uncheckedText, "off").build())
        sw.performClick(); assertTrue(sw.isChecked)
        val menu = OffcanvasMenu(activity, attrs)
        menu.applyIconAndTheme(null, false)
        menu.applyIconAndTheme(activity.getDrawable(R.drawable.icon_success), true)
        assertTrue(menu.hasImage())
        menu.offcanvasMenuItems = emptyList()
        val seg = SegmentedButtonActionBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.positiveText, "ok").addAttribute(R.attr.positiveEnabled, "false").build())
        assertEquals("ok", seg.positiveButtonText); assertFalse(seg.positiveButtonIsEnabled)

        val form = FormEditText(activity)
        var got = ""
        form.setOnTextChangedListener { got = it }
        form.setText("abc")
        assertEquals("abc", got); assertEquals("abc", form.text)
        form.hint = "h"; assertEquals("h", form.hint)

        val lum = LuminanceToolbar(activity, attrs)
        val tv = TextView(activity); lum.addView(tv)
        lum.setBackgroundColor(Color.BLACK)
        assertEquals(Color.WHITE, tv.currentTextColor)

        val fh = FullHeightListView(activity)
        fh.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..20).map { "r$it" })
        root.addView(fh)

        val edit = AppEditListView(activity)
        val ad = ArrayAdapter<BaseEditListView.EditListItem>(activity, android.R.layout.simple_list_item_1, mutableListOf<BaseEditListView.EditListItem>(Item("a"), Item("b"), Item("c")))
        edit.setAdapter(ad)
        root.addView(edit)
        edit.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        edit.layout(0, 0, 480, 800)
        assertEquals(3, edit.childCount)
        edit.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, edit.items.size)
        edit.selectPosition(1)
        fh.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.UNSPECIFIED))
        assertTrue(fh.measuredHeight > 100)
    }
}
