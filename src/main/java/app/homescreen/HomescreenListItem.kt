/*
 * Models the entries of a homescreen edit list as three kinds of item: launcher activities,
 * shortcuts and app widgets. Each kind is built from its platform info object by a companion
 * factory. Every kind exposes a display name and an optional icon. Equality starts from the name
 * check in the base and adds each kind's own identifying fields. One shared comparator orders any
 * mix of items by name with the default locale's collation.
 */
package app.homescreen

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import app.text.loadWidgetLabel
import app.text.loadWidgetIcon
import de.norlania.lib.view.BaseEditListView
import java.text.Collator
import java.util.Comparator

/**
 * Sealed, so the three nested classes are the only kinds, and each fills the edit list's item
 * contract.
 */
sealed class HomescreenListItem : BaseEditListView.EditListItem {
    abstract val icon: Drawable?
    abstract val name: String

    /**
     * Only names are compared here; subclasses call this first and then their own keys, so items
     * with different names are never equal.
     */
    override fun equals(other: Any?): Boolean {
        return name == (other as? HomescreenListItem)?.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    class AppItem(
        override val name: String,
        override val icon: Drawable?,
        val activityName: String,
        val packageName: String) : HomescreenListItem() {

        /**
         * A same-named item of another kind fails here, because the safe cast yields null, which
         * never equals a non-null activity name.
         */
        override fun equals(other: Any?): Boolean {
            return super.equals(other) && activityName == (other as? AppItem)?.activityName && packageName == (other as? AppItem)?.packageName
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            // Adds the name to the base hash a second time; for name "A" (hash 65) this gives 31 *
            // 65 + 65 = 2080 before the activity and package names are folded in.
            result = 31 * result + name.hashCode()
            result = 31 * result + activityName.hashCode()
            result = 31 * result + packageName.hashCode()
            return result
        }

        override fun toString(): String {
            return "AppHomescreenListItem(" +
                    "name=$name, " +
                    "icon=$icon, " +
                    "activityName=$activityName, " +
                    "packageName=$packageName)"
        }

        companion object {
            /**
             * Label and icon come from the package manager; the label is a CharSequence and is
             * turned into a String.
             */
            fun fromActivityInfo(context: Context, activityInfo: ActivityInfo): AppItem {
                return AppItem(
                    name = activityInfo.loadLabel(context.packageManager).toString(),
                    icon = activityInfo.loadIcon(context.packageManager),
                    activityName = activityInfo.name,
                    packageName = activityInfo.packageName
                )
            }
        }
    }

    class ShortcutItem(
        override val name: String,
        override val icon: Drawable?,
        val shortcutInfoId: String) : HomescreenListItem() {

        override fun equals(other: Any?): Boolean {
            return super.equals(other) && shortcutInfoId == (other as? ShortcutItem)?.shortcutInfoId
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + shortcutInfoId.hashCode()
            return result
        }

        override fun toString(): String {
            return "ShortcutHomescreenListItem(" +
                    "name=$name, " +
                    "icon=$icon, " +
                    "shortcutInfoId=$shortcutInfoId)"
        }

        companion object {
            fun fromShortcutInfo(
                shortcutInfo: ShortcutInfo,
                drawable: Drawable?): ShortcutItem {
                // The caller supplies the icon instead of this method loading it, and the short
                // label becomes the name.
                return ShortcutItem(
                    name = "${shortcutInfo.shortLabel}",
                    icon = drawable,
                    shortcutInfoId = shortcutInfo.id
                )
            }
        }
    }

    class WidgetItem(
        override val name: String,
        override val icon: Drawable?,
        val appWidgetProviderClassName: String) : HomescreenListItem() {

        override fun equals(other: Any?): Boolean {
            return super.equals(other) &&
                    appWidgetProviderClassName == (other as? WidgetItem)?.appWidgetProviderClassName
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + appWidgetProviderClassName.hashCode()
            return result
        }

        override fun toString(): String {
            return "WidgetHomescreenListItem(" +
                    "name=$name, " +
                    "icon=$icon, " +
                    "appWidgetProviderClassName=$appWidgetProviderClassName)"
        }

        companion object {
            fun fromProviderInfo(
                context: Context,
                widgetInfo: AppWidgetProviderInfo): WidgetItem {
                // The icon is requested at the current display density, and only the provider
                // component's class name is kept as the key.
                return WidgetItem(
                    name = widgetInfo.loadWidgetLabel(context),
                    icon = widgetInfo.loadWidgetIcon(context, context.resources.displayMetrics.densityDpi),
                    appWidgetProviderClassName = widgetInfo.provider.className
                )
            }
        }
    }

    /**
     * Private alias for the name, read only by the comparator below.
     */
    private val sortLabel: String
        get() = name

    companion object {
        /**
         * Asks for a default-locale collator on every comparison, so "apple" sorts before
         * "Banana", where plain String comparison would put "Banana" first because uppercase code
         * points come before lowercase ones.
         */
        val comparator: Comparator<in HomescreenListItem> = Comparator<HomescreenListItem> { o1, o2 ->
            Collator.getInstance().compare(
                o1.sortLabel,
                o2.sortLabel
            )
        }
    }
}
