package app.homescreen

import android.appwidget.AppWidgetProviderInfo
import java.text.Collator
import java.util.Comparator

/**
 * Sorted by name with the default locale's collation. `isAdded` can change in place.
 */
data class WidgetManagementModel(
    val name: String,
    val appWidgetProviderInfo: AppWidgetProviderInfo,
    var isAdded: Boolean
) {
    companion object {
        val comparator: Comparator<in WidgetManagementModel> = Comparator<WidgetManagementModel> { o1, o2 ->
            Collator.getInstance().compare(
                o1.name,
                o2.name
            )
        }
    }
}
