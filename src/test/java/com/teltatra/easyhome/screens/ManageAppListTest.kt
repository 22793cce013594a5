/*
 * Tests the home-screen list editor from start to finish. Rows are reordered by simulated handle
 * drags, deleted, and extended through the add screen and the app picker. The result is then
 * either confirmed into Configuration or cancelled. Each test starts with four installed apps, the
 * first three stored at positions 0 to 2, and a call-forwarding widget provider registered once.
 * Results are passed by hand between the chained activities: each started-for-result intent is
 * built into the next activity, and its result goes back with receiveResult before the caller
 * resumes.
 */
package com.teltatra.easyhome.screens

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.analytics.LogEntry.LogEntryType
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.AddAppActivity
import com.teltatra.easyhome.activities.AddAppOrWidgetActivity
import com.teltatra.easyhome.activities.HomescreenListManagementActivity
import com.teltatra.easyhome.callforwarding.CallForwardingWidget
import com.teltatra.easyhome.configuration.App
import com.teltatra.easyhome.configuration.Configuration
import com.teltatra.easyhome.configuration.Widget
import app.homescreen.HomescreenListItem
import com.teltatra.easyhome.customviews.AppEditListView
import de.norlania.lib.view.CheckableItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import view.bindings.ListItemsScreenBinding
import view.bindings.SegmentedListBinding
import com.teltatra.easyhome.installApp

@RunWith(RobolectricTestRunner::class)
class ManageAppListTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Installed component names in install order: Phone, Messages, Camera, Radio.
     */
    private lateinit var apps: List<ComponentName>

    @Before
    fun installAppsAndWidget() {
        apps = listOf("Phone", "Messages", "Camera", "Radio").map { installApp(context, it) }
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // The provider is added only if no installed provider has this class name, so it is never
        // listed twice.
        if (AppWidgetManager.getInstance(context).installedProviders.none { it.provider.className == CallForwardingWidget::class.java.name }) {
            widgets.addInstalledProvider(AppWidgetProviderInfo().apply {
                provider = ComponentName(context, CallForwardingWidget::class.java)
                widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN
                providerInfo = ActivityInfo().apply {
                    // Package, name, application and label are filled by hand, giving the add
                    // screen a provider with a readable name.
                    packageName = context.packageName; name = provider.className
                    applicationInfo = context.applicationInfo; nonLocalizedLabel = "Call forwarding"
                }
            })
        }
        // Phone, Messages, Camera are on the home screen.
        Configuration.setConfiguration(context, Configuration.getConfiguration(context).apply {
            // mapIndexed gives positions 0, 1 and 2, so the stored order is Phone, Messages,
            // Camera, and Radio stays out.
            availableApps = apps.take(3).mapIndexed { i, c -> App(c.className, c.packageName, i) }
        })
    }

    /**
     * Sorts by stored position and keeps the segment after the last dot of each package name,
     * which the assertions compare with names such as phone.
     */
    private fun storedApps() = Configuration.getConfiguration(context).availableApps.orEmpty()
        .sortedBy { it.position }.map { it.packageName.substringAfterLast('.') }

    private fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** The edit list's rows, laid out. */
    private fun AppEditListView.rows(): List<ViewGroup> {
        // Pending work runs first, then the list is measured and laid out at a fixed 1080 by 2000
        // so rows have real positions for the touch coordinates.
        idleUntil()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        // A frame is drawn, as the screen does: the touch helper ends its settled animations there.
        draw(android.graphics.Canvas())
        // Sorting by top gives the rows in on-screen order, whatever their child index.
        return (0 until childCount).map { getChildAt(it) as ViewGroup }.sortedBy { it.top }
    }

    private fun AppEditListView.touch(action: Int, x: Float, y: Float) {
        // Each event's down time and event time are both the current uptime, and rows() after it
        // re-lays out the list, so the next coordinates use updated positions.
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        rows()
    }

    /** Drags a row by its handle over the given number of rows (negative: up). */
    private fun AppEditListView.drag(row: Int, by: Int) {
        val handle = rows()[row].findViewById<View>(R.id.handleIcon)
        val x = handle.left + handle.width / 2f
        val y = rows()[row].top + rows()[row].height / 2f
        touch(MotionEvent.ACTION_DOWN, x, y)
        // Each move covers a quarter of a row height, signed by direction. With row height h and
        // by = 1, that gives 6 moves of h/4, ending 1.5h below the press point; by = -2 gives 10
        // moves, ending 2.5h above it.
        val step = Math.signum(by.toFloat()) * rows()[row].height / 4f
        val steps = 4 * Math.abs(by) + 2
        for (i in 1..steps) touch(MotionEvent.ACTION_MOVE, x, y + i * step)
        // The release is at the last move's position, so lifting adds no extra distance.
        touch(MotionEvent.ACTION_UP, x, y + steps * step)
        // The dropped row settles back into place.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Reads the adapter items, not the views, so this is the model order.
     */
    private fun AppEditListView.names() = items.map { (it as HomescreenListItem).name }

    private fun openManagement() = Robolectric.buildActivity(
        HomescreenListManagementActivity::class.java, Intent(context, HomescreenListManagementActivity::class.java)
    ).setup()

    /**
     * Replaces the stored widgets with the call-forwarding widget at position 3, after the three
     * apps, so it becomes the fourth row.
     */
    private fun storeWidget() = Configuration.setConfiguration(context, Configuration.getConfiguration(context).apply {
        availableWidgets = mutableListOf(Widget(CallForwardingWidget::class.java.name, 3))
    })

    @Test
    fun reorderDeleteAddAppAndWidgetThenConfirm() {
        val controller = openManagement()
        val management = controller.get()
        val binding = SegmentedListBinding.bind(management.content())
        val list = binding.appEditListView
        // Only the three stored apps show, because this test stores no widget.
        assertEquals(3, list.rows().size)
        // Confirm stays disabled while the list equals the stored one.
        assertFalse(binding.segmentedBar.positiveButtonIsEnabled)

        // Phone is dragged down over one row by its handle, Messages is deleted.
        list.drag(0, 1)
        // Dragging row 0 down by one swaps Phone and Messages, so row 0 is now Messages, which the
        // next line deletes.
        assertEquals(listOf("Messages", "Phone", "Camera"), list.names())
        list.rows()[0].findViewById<View>(R.id.deleteButton).performClick()
        assertTrue(binding.segmentedBar.positiveButtonIsEnabled)

        // Add: the add screen offers the call-forwarding widget and the app picker.
        binding.textView.performClick()
        val addRequest = shadowOf(management).nextStartedActivityForResult
        assertEquals(AddAppOrWidgetActivity::class.java.name, addRequest.intent.component?.className)
        controller.pause()
        val addOrWidget = Robolectric.buildActivity(AddAppOrWidgetActivity::class.java, addRequest.intent).setup()
        val addBinding = ListItemsScreenBinding.bind(addOrWidget.get().content())
        // The single widget row starts unchecked because the widget is not in the edited list;
        // clicking it selects the widget for adding.
        val widgetRow = addBinding.listView.rows().single() as CheckableItemView
        assertFalse(widgetRow.isChecked)
        widgetRow.findViewById<View>(R.id.contentLayout).performClick()

        // The app picker lists the installed apps not in the edited list (the deleted one again), never this launcher; Radio is picked.
        addBinding.firstItem.findViewById<View>(R.id.contentLayout).performClick()
        val pickRequest = shadowOf(addOrWidget.get()).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AddAppActivity::class.java, pickRequest.intent).setup()
        val pickerList = picker.get().listView()
        idleUntil { pickerList.adapter != null }
        val offered = pickerList.rows().associateBy { it.viewsOf(android.widget.TextView::class.java).first().text.toString() }
        // Messages is offered again because it was deleted from the edited list; Phone, Camera and
        // this launcher are not offered.
        assertEquals(setOf("Messages", "Radio"), offered.keys)
        offered.getValue("Radio").performClick()
        assertTrue(picker.get().isFinishing)
        // The picker's result goes to the add screen, which then finishes; its own code and intent
        // are passed back to the management screen.
        shadowOf(addOrWidget.get()).receiveResult(pickRequest.intent, Activity.RESULT_OK, shadowOf(picker.get()).resultIntent)
        assertTrue(addOrWidget.get().isFinishing)
        addOrWidget.pause()
        shadowOf(management).receiveResult(addRequest.intent, shadowOf(addOrWidget.get()).resultCode, shadowOf(addOrWidget.get()).resultIntent)
        // The management screen resumes with both results delivered, before confirm is pressed.
        controller.resume()

        // Confirm stores the new list and logs what was added and removed.
        binding.segmentedBar.findViewById<View>(R.id.itemSubtitle).performClick()
        assertTrue(management.isFinishing)
        // Messages, Phone, Camera minus Messages leaves Phone, Camera, and Radio is appended after
        // them.
        assertEquals(listOf("phone", "camera", "radio"), storedApps())
        assertEquals(listOf(CallForwardingWidget::class.java.name),
            Configuration.getConfiguration(context).availableWidgets.orEmpty().map { it.providerClassName })
        val events = loggedEvents(context).filter { it.first != LogEntryType.EASYHOME_INSTALLED }
        // Leaving out the install entry, the log holds one removal followed by two additions; the
        // removal names Messages and the first addition names Radio.
        assertEquals(listOf(LogEntryType.APP_OR_WIDGET_REMOVED, LogEntryType.APP_OR_WIDGET_ADDED, LogEntryType.APP_OR_WIDGET_ADDED), events.map { it.first })
        assertTrue(events[0].second.contains("Messages") && events[1].second.contains("Radio"))
    }

    @Test
    fun movesUpAndDownAndDeletionsKeepRowsAndConfirmStateThenCancelKeepsStoredList() {
        // With the widget stored, the list has four rows: the three apps, then the widget.
        storeWidget()
        val controller = openManagement()
        val binding = SegmentedListBinding.bind(controller.get().content())
        val list = binding.appEditListView
        val initial = list.names()
        assertEquals(4, initial.size)
        // The widget (last) moves up over two rows, then back down: the list equals the stored one again.
        list.drag(3, -2)
        assertEquals(listOf(initial[0], initial[3], initial[1], initial[2]), list.names())
        assertTrue(binding.segmentedBar.positiveButtonIsEnabled)
        list.drag(1, 2)
        assertEquals(initial, list.names())
        assertFalse(binding.segmentedBar.positiveButtonIsEnabled)
        // After a move the delete button removes its own row.
        list.drag(0, 1)
        list.rows()[1].findViewById<View>(R.id.deleteButton).performClick()
        assertEquals(listOf(initial[1], initial[2], initial[3]), list.names())
        // The view count must fall to three as well, so no row view is left over after the move
        // and the delete.
        assertEquals(3, list.rows().size)

        // Cancel: nothing stored, nothing logged.
        binding.segmentedBar.findViewById<View>(R.id.itemTitle).performClick()
        assertTrue(controller.get().isFinishing)
        // The stored apps and the one stored widget are unchanged.
        assertEquals(listOf("phone", "messages", "camera"), storedApps())
        assertEquals(1, Configuration.getConfiguration(context).availableWidgets.orEmpty().size)
        // Cancel logs no APP_OR_WIDGET entry of any kind.
        assertTrue(loggedEvents(context).none { it.first.name.startsWith("APP_OR_WIDGET") })
    }

    @Test
    fun widgetUncheckedOnAddScreenIsRemovedOnConfirm() {
        storeWidget()
        val controller = openManagement()
        val binding = SegmentedListBinding.bind(controller.get().content())
        val widgetName = binding.appEditListView.names().last()
        binding.textView.performClick()
        val addRequest = shadowOf(controller.get()).nextStartedActivityForResult
        controller.pause()
        val addOrWidget = Robolectric.buildActivity(AddAppOrWidgetActivity::class.java, addRequest.intent).setup()
        val widgetRow = ListItemsScreenBinding.bind(addOrWidget.get().content()).listView.rows().single() as CheckableItemView
        // With the widget already in the list, its row on the add screen starts checked; the click
        // unchecks it.
        assertTrue(widgetRow.isChecked)
        widgetRow.findViewById<View>(R.id.contentLayout).performClick()
        addOrWidget.pause()
        // No result is delivered here, yet on resume the widget's row must already be gone,
        // leaving three rows.
        controller.resume()
        assertEquals(3, binding.appEditListView.rows().size)
        binding.segmentedBar.findViewById<View>(R.id.itemSubtitle).performClick()
        // Confirm drops the widget, keeps the apps as stored, and logs a single removal naming the
        // widget.
        assertTrue(Configuration.getConfiguration(context).availableWidgets.orEmpty().isEmpty())
        assertEquals(listOf("phone", "messages", "camera"), storedApps())
        val events = loggedEvents(context).filter { it.first.name.startsWith("APP_OR_WIDGET") }
        assertEquals(listOf(LogEntryType.APP_OR_WIDGET_REMOVED), events.map { it.first })
        assertTrue(events.single().second.contains(widgetName))
    }
}
