/*
 * Home screen widget that shows call forwarding status for one or two SIMs, read from
 * Configuration. update broadcasts ACTION_APPWIDGET_UPDATE with every widget id of this provider,
 * which leads the system to call onUpdate. onUpdate builds a single RemoteViews with a click
 * action that opens CallForwardingActivity. It then sets the icon and background with setEnabled
 * or setDisabled and the text with setCallForwardingStatusText, and pushes the result to each id.
 * The two-SIM layout is used only when a second SIM target is configured.
 */
package com.teltatra.easyhome.callforwarding

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.text.setBackgroundResource
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.CallForwardingActivity
import com.teltatra.easyhome.configuration.CallForwarding
import com.teltatra.easyhome.configuration.CallForwardingTarget
import com.teltatra.easyhome.configuration.Configuration

/**
 * Implementation of App Widget functionality.
 */
class CallForwardingWidget : AppWidgetProvider() {

    companion object {
        /**
         * Call this after the forwarding configuration changes so that placed widgets redraw. With
         * no widgets placed, the ids array is empty.
         */
        fun update(context: Context) {
            val intent = Intent(context, CallForwardingWidget::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, CallForwardingWidget::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(intent)
        }
    }

    /**
     * With a second target configured, both status lines and the divider are shown with fixed
     * per-SIM titles. For example, first SIM enabled and second disabled gives the enabled SIM 1
     * title and the disabled SIM 2 title, coloured purple_700. Otherwise only line one is shown,
     * and the one-SIM format string is filled with the first target's contact name, falling back
     * to its phone number.
     */
    private fun setCallForwardingStatusText(views: RemoteViews, context: Context, callForwarding: CallForwarding?) {
        val callForwardingTitleFormat: Int
        val targetSecondSim: CallForwardingTarget? = callForwarding?.callForwardingTargetSecondSim
        var targetFirstSim: CallForwardingTarget?
        if (callForwarding != null && targetSecondSim != null) {
            views.setViewVisibility(R.id.divider, View.VISIBLE)
            views.setViewVisibility(R.id.call_forwarding_status_sim_2, View.VISIBLE)
            callForwardingTitleFormat = if (callForwarding.enabledFirstSim) {
                R.string.home_screen_call_forwarding_enabled_title_sim_1
            } else {
                R.string.home_screen_call_forwarding_disabled_title_sim_1
            }
            views.setTextViewText(R.id.call_forwarding_status_sim_1, context.getString(callForwardingTitleFormat))
            views.setTextViewText(R.id.call_forwarding_status_sim_2, context.getString(if (callForwarding.enabledSecondSim) R.string.home_screen_call_forwarding_enabled_title_sim_2 else R.string.home_screen_call_forwarding_disabled_title_sim_2))
            views.setTextColor(R.id.call_forwarding_status_sim_2, ContextCompat.getColor(context, if (callForwarding.enabledSecondSim) R.color.teal_200 else R.color.purple_700))
        } else {
            views.setViewVisibility(R.id.divider, View.GONE)
            views.setViewVisibility(R.id.call_forwarding_status_sim_2, View.GONE)
            callForwardingTitleFormat = if (callForwarding != null && callForwarding.enabledFirstSim) {
                R.string.home_screen_call_forwarding_enabled_title_one_sim
            } else {
                R.string.home_screen_call_forwarding_disabled_title_one_sim
            }
            targetFirstSim = callForwarding?.callForwardingTargetFirstSim
            val statusText = String.format(context.getString(callForwardingTitleFormat), targetFirstSim?.contactName
                    ?: targetFirstSim?.phoneNumber)
            views.setTextViewText(R.id.call_forwarding_status_sim_1, statusText)
        }
        // When there is no configuration, line one's colour is not set and keeps the layout's
        // value.
        val color = if (callForwarding != null && callForwarding.enabledFirstSim) R.color.teal_200 else R.color.purple_700
        if (callForwarding != null) {
            views.setTextColor(R.id.call_forwarding_status_sim_1, ContextCompat.getColor(context, color))
        }
    }

    /**
     * Disabled look: the disabled icon and the disabled button background.
     */
    private fun setDisabled(views: RemoteViews) {
        views.setImageViewResource(R.id.call_forwarding_status_icon, R.drawable.ic_call_forwarding_icon_disabled)
        views.setBackgroundResource(
                R.id.call_forwarding_container,
                R.drawable.units_button_background_disabled)
    }

    private fun setEnabled(views: RemoteViews) {
        views.setImageViewResource(R.id.call_forwarding_status_icon, R.drawable.ic_call_forwarding_icon_enabled)
        views.setBackgroundResource(
                R.id.call_forwarding_container,
                R.drawable.units_button_background)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {

        val views = RemoteViews(context.packageName, R.layout.widget_call_forwarding)
        val intent = Intent(context, CallForwardingActivity::class.java)
        // Request code 0 and an identical intent give the same PendingIntent on every update.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        views.setOnClickPendingIntent(
                R.id.call_forwarding_icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        )

        val callForwarding = Configuration.getConfiguration(context).callForwarding
        // Forwarding on either SIM gives the enabled look, even if the first SIM is off.
        if (callForwarding != null && (callForwarding.enabledFirstSim || callForwarding.enabledSecondSim)) {
            setEnabled(views)
        } else {
            setDisabled(views)
        }

        setCallForwardingStatusText(views, context, callForwarding)

        // The same views are applied to every id. A null manager or id array means nothing is
        // pushed.
        appWidgetIds?.forEach { appWidgetManager?.updateAppWidget(it, views) }

        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
