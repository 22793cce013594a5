/*
 * Checks that the call-forwarding widget shows the first SIM's target and state and opens the
 * call-forwarding screen. The widget is placed through the AppWidgetManager shadow. The stored
 * state is then switched off and CallForwardingWidget.update is sent, and the test confirms the
 * same view is redrawn with the disabled text and icon.
 */
package com.teltatra.easyhome.callforwarding

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallForwardingWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun showsFirstSimTargetAndStateAndOpensCallForwarding() {
        val target = CallForwardingTarget("Anna", "+4930123456")
        CallForwarding.storeCallForwardingFirstSim(app, target, true)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Creating the widget runs its provider once, so the first render already reflects the
        // enabled state stored above.
        val id = widgets.createWidget(CallForwardingWidget::class.java, R.layout.widget_call_forwarding)
        val view = widgets.getViewFor(id)
        // Both readers are lambdas so each call reads the view's current content after updates.
        val status = { view.findViewById<TextView>(R.id.call_forwarding_status_sim_1).text.toString() }
        val icon = { shadowOf(view.findViewById<ImageView>(R.id.call_forwarding_status_icon).drawable).createdFromResId }
        assertEquals(app.getString(R.string.home_screen_call_forwarding_enabled_title_one_sim, target.contactName), status())
        assertEquals(R.drawable.ic_call_forwarding_icon_enabled, icon())

        // Switched off elsewhere: the app's update broadcast redraws the placed widget.
        CallForwarding.storeCallForwardingFirstSim(app, target, false)
        CallForwardingWidget.update(app)
        // The update arrives through the main looper, so it must be idled before the view changes.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.home_screen_call_forwarding_disabled_title_one_sim, target.contactName), status())
        assertEquals(R.drawable.ic_call_forwarding_icon_disabled, icon())

        // A tap on the status and its texts opens the call-forwarding screen.
        view.findViewById<View>(R.id.call_forwarding_icon).performClick()
        assertEquals(CallForwardingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
