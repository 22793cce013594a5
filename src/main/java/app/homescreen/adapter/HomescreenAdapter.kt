/*
 * Renders a mixed list of app, shortcut and widget items as cards and hosts live app widgets for
 * widget items. App and shortcut rows share CardItemBinding, which is stored in view tags together
 * with the item class, so a recycled view is reused only for the same kind of item. Widget rows
 * are inflated fresh on every call. Widget IDs come from an AppWidgetHost once per provider class
 * name and are cached in widgetIds. Binding is first tried without asking; if it is not allowed, a
 * bind request is started through the owning activity, at most once per ID. Taps on app and
 * shortcut cards go to the optional onItemClick callback.
 */
package app.homescreen.adapter

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.homescreen.HomescreenListItem
import app.homescreen.HomescreenListItem.AppItem
import app.homescreen.HomescreenListItem.ShortcutItem
import app.homescreen.HomescreenListItem.WidgetItem
import app.text.drawToBitmap
import app.text.measureView
import com.teltatra.easyhome.R
import com.teltatra.easyhome.activities.HomescreenActivity
import view.bindings.CardItemBinding

/**
 * onItemClick may be null, in which case taps on app and shortcut cards do nothing.
 */
class HomescreenAdapter(private val activity: Activity, private val onItemClick: ((HomescreenListItem) -> Unit)?) : ArrayAdapter<HomescreenListItem>(activity, R.layout.list_item_homescreen) {

    /**
     * Map of App Widget Provider name to created App Widget ID
     */
    private val widgetIds = mutableMapOf<String, Int>()

    /**
     * Widget IDs whose bind permission was already asked for, so each is asked for only once.
     */
    private val bindRequestedIds = mutableSetOf<Int>()

    /**
     * Created on first use, from the application context.
     */
    private val appWidgetManager by lazy { AppWidgetManager.getInstance(activity.applicationContext) }

    /**
     * Public and lazily created with host ID 0 on the application context. The same host allocates
     * IDs and creates widget views in getView.
     */
    val appWidgetHost by lazy { AppWidgetHost(activity.applicationContext, 0) }

    /**
     * Holds the first selector built. Every later card gets a copy of it, so the height measured
     * for the first card sets the height for all cards.
     */
    private var cachedBackground: Drawable? = null

    /**
     * Pressed state uses the card background, the default state the layout's own background;
     * both are drawn at display width and view height with rounded corners. The result is cached.
     */
    private fun createSelectorBackground(layout: ConstraintLayout, parent: ViewGroup): Drawable {
        // newDrawable on the shared constant state gives each card its own Drawable object, so
        // pressed state is tracked per card.
        val drawable = cachedBackground?.constantState?.newDrawable()

        return drawable ?: run {
            // Only the measured height is used. The width is taken from the display.
            val (_, height) = layout.measureView()

            // Requires the adapter's context to be an AppCompatActivity; any other context throws
            // ClassCastException here.
            val displaySize = Point().also {
                ((context as AppCompatActivity).windowManager.defaultDisplay.getSize(it))
            }

            // The receiver is the layout's current background, which becomes the unpressed image.
            with(layout.background) {
                // card_item is inflated only to read the card_view background used for the pressed
                // state.
                val selectorBackground =
                    LayoutInflater.from(context).inflate(R.layout.card_item, parent, false)
                        .findViewById<View>(R.id.card_view).background

                // Draws a drawable into a bitmap at display width by measured height, then rounds
                // its corners with card_corner_radius. Example: a 1080-pixel-wide display and a
                // 200-pixel measured height give a 1080×200 bitmap.
                fun Drawable.createRoundedBackground(): RoundedBitmapDrawable {
                    return (RoundedBitmapDrawableFactory.create(
                        this@HomescreenAdapter.context.resources,
                        drawToBitmap(width = displaySize.x, height = height)
                    )).apply { setCornerRadius(this@HomescreenAdapter.context.resources.getDimension(R.dimen.card_corner_radius)) }
                }

                this.createRoundedBackground().let { packageBackground ->
                    selectorBackground.createRoundedBackground().let { selectionBackground ->
                        StateListDrawable().also { drawable ->
                            drawable.addState(
                                intArrayOf(android.R.attr.state_pressed),
                                selectionBackground
                            )
                            // An empty state set matches every state. It must be added after the
                            // pressed entry, because StateListDrawable uses the first entry that
                            // matches.
                            drawable.addState(IntArray(0), packageBackground)
                        }.also {
                            cachedBackground = it
                        }
                    }
                }
            }
        }
    }

    /**
     * Apps and shortcuts both just forward the item to onItemClick.
     */
    private fun onAppClick(listItem: HomescreenListItem, view: View) = onItemClick?.invoke(listItem)

    private fun onShortcutClick(listItem: HomescreenListItem, view: View) = onItemClick?.invoke(listItem)

    /**
     * Asks the system to let the user allow binding this widget ID to the provider. It is launched
     * from the activity with request code 0.
     */
    private fun bindWidget(appWidgetId: Int, info: AppWidgetProviderInfo) =
        activity.startActivityForResult(
            Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider),
            0
        )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Throws if the adapter holds a null item at this position.
        return when (val listItem = getItem(position)!!) {
            is AppItem -> {
                // Reuse the binding stored on a recycled view of the same item type, else inflate a new one
                (convertView?.takeIf {
                    // Reuse is allowed only when the class tag matches. Shortcut and widget views
                    // are never reused here, even though shortcut rows use the same binding type.
                    it.getTag(R.id.dataBindingClass) == AppItem::class
                }?.let { view ->
                    view.getTag(R.id.dataBinding).let { it as CardItemBinding }.let { view to it }
                } ?: run {
                    // The selector background is built only for new bindings, so recycled views
                    // keep the one they already have.
                    CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                        .let { binding ->
                            binding.getRoot().also {
                                it.setTag(R.id.dataBinding, binding)
                                it.setTag(R.id.dataBindingClass, AppItem::class)
                                binding.iconAndTextContainer.background = createSelectorBackground(
                                    binding.iconAndTextContainer,
                                    parent
                                )
                            } to binding
                        }
                }).let { (view, viewHolder) ->
                    viewHolder.textView.text = listItem.name
                    viewHolder.imageView.setImageDrawable(listItem.icon)
                    view.setOnClickListener { onAppClick(listItem, it) }
                    // Special icon styling applies only when the adapter's context is a
                    // HomescreenActivity.
                    if (context is HomescreenActivity) {
                        with(
                            listItem.packageName to
                                    when (listItem.activityName) {
                                        "de.norlania.f3.activities.SplashActivity" -> when {
                                            // The prefixes are tested from most to least specific.
                                            // The last, shorter prefix also matches the three
                                            // before it, so it must come last. Example: a package
                                            // starting with the pucis prefix gets the pt
                                            // drawables.
                                            listItem.packageName.startsWith("de.norlania.f3.de.socis") -> R.drawable.sos_drawable to R.drawable.sos_divider_drawable
                                            listItem.packageName.startsWith("de.norlania.f3.de.bthg") -> R.drawable.sos_drawable to R.drawable.sos_divider_drawable
                                            listItem.packageName.startsWith("de.norlania.f3.de.pucis") -> R.drawable.pt_drawable to R.drawable.pt_divider_drawable
                                            listItem.packageName.startsWith("de.norlania.f3.de") -> R.drawable.p_drawable to R.drawable.p_divider_drawable
                                            else -> null to null
                                        }

                                        else -> null to null
                                    }
                        ) {
                            // second is the pair of background and divider resources. Both are
                            // null unless a prefix matched.
                            val (backgroundResID, dividerBackgroundID) = second
                            if (backgroundResID != null && dividerBackgroundID != null) {
                                viewHolder.imageView.also {
                                    // Replaces the icon set above with the launcher icon, tinted
                                    // white over the coloured background.
                                    it.setImageResource(R.drawable.ic_launcher)
                                    it.setColorFilter(
                                        ContextCompat.getColor(
                                            it.context,
                                            R.color.white
                                        )
                                    )
                                    it.background = ContextCompat.getDrawable(
                                        it.context,
                                        backgroundResID
                                    )
                                }.also {
                                    viewHolder.dividerView.background =
                                        ContextCompat.getDrawable(
                                            context,
                                            dividerBackgroundID
                                        )
                                }
                            } else {
                                // Clears the tint and background that a recycled row may keep from
                                // a specially styled app. The item's own icon set earlier stays.
                                viewHolder.imageView.also {
                                    it.colorFilter = null
                                    it.background = null
                                }.also {
                                    // Restores the plain divider colour, in case the recycled row
                                    // had a special divider.
                                    viewHolder.dividerView.background =
                                        ContextCompat.getDrawable(
                                            context,
                                            R.color.grey_green_1
                                        )
                                }
                            }
                        }
                    }
                    view
                }
            }

            is ShortcutItem -> {
                (convertView?.takeIf {
                    // This branch never touches the tint, background or divider. A view built here
                    // is reused only for shortcuts, so app styling does not carry over.
                    it.getTag(R.id.dataBindingClass) == ShortcutItem::class
                }?.let { view ->
                    view.getTag(R.id.dataBinding).let { it as CardItemBinding }.let { view to it }
                } ?: run {
                    CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                        .let { binding ->
                            binding.getRoot().also {
                                it.setTag(R.id.dataBinding, binding)
                                it.setTag(R.id.dataBindingClass, ShortcutItem::class)
                                binding.iconAndTextContainer.background = createSelectorBackground(
                                    binding.iconAndTextContainer,
                                    parent
                                )
                            } to binding
                        }
                }).let { (view, viewHolder) ->
                    viewHolder.textView.text = listItem.name
                    viewHolder.imageView.setImageDrawable(listItem.icon)
                    view.setOnClickListener { onShortcutClick(listItem, it) }
                    view
                }
            }

            is WidgetItem -> {
                // Providers are matched by class name only. If none matches, an empty View is
                // returned. The ID for a provider is allocated once and reused on every later call
                // for that class name.
                val widgetProviderClassName = listItem.appWidgetProviderClassName
                appWidgetManager.installedProviders.find {
                    it.provider.className == widgetProviderClassName
                }?.let { info ->
                    val appWidgetId =
                        widgetIds[widgetProviderClassName] ?: appWidgetHost.allocateAppWidgetId()
                            .also { widgetId -> widgetIds[widgetProviderClassName] = widgetId }

                    // Without a bound widget ID the user is asked for permission, once per ID, and an empty view is shown
                    if (appWidgetManager.getAppWidgetInfo(appWidgetId) != null ||
                        appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider)
                    ) {
                        (LayoutInflater.from(context).inflate(
                            R.layout.list_item_widget,
                            parent,
                            false
                        ))
                            .also { widgetView ->
                                widgetView.takeIf { it is CardView }
                                    ?.let { it as CardView }
                                    ?.also { cardView ->
                                        cardView.addView(
                                            appWidgetHost.createView(
                                                activity.applicationContext,
                                                appWidgetId,
                                                info
                                            ).also { it.setPadding(0, 0, 0, 0) }
                                        )
                                    }
                            }
                    } else {
                        // add returns false for an ID already requested, so the bind activity
                        // starts at most once per ID during this adapter's life. An empty
                        // placeholder is shown meanwhile.
                        if (bindRequestedIds.add(appWidgetId)) bindWidget(appWidgetId, info)
                        View(context)
                    }
                } ?: View(context)
            }
        }
    }

    companion object
}
