/*
 * Holds one offcanvas menu entry read from XML and turns it into a UI item.
 * toLockableOffcanvasMenuItem chooses a list item or a button by type, and takes the title and
 * icon from resources and the enabled and locked state from Configuration. The companion helpers
 * work on a whole Configuration: one reports whether any item in any section is locked, and the
 * other sets every item's lock flag and saves the configuration again. Lock state therefore lives
 * in the stored Configuration, and a change to it only persists once setConfiguration is called.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import com.teltatra.easyhome.R
import app.items.Button as ButtonItem
import app.items.ListItem as IconListItem
import app.items.LockableOffcanvasMenuItem
import timber.log.Timber
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * With strict = false the parser ignores XML elements that have no matching field, so extra tags
 * do not make parsing fail.
 */
@Root(name = "menu-item", strict = false)
data class MenuItem(
    @field:Element(name = "type")
    var type:Type = Type.NONE,
    /** Toggle for the state of the menu item */
    @field:Element(name = "locked")
    var locked: Boolean = false
) {
    /**
     * Returns null only for NONE, so callers must drop null results. The default onClick does
     * nothing.
     */
    fun toLockableOffcanvasMenuItem(context: Context, configuration: Configuration, onClick:() -> Unit = {}): LockableOffcanvasMenuItem? {
        // An item joins the auth group only when it is marked locked and a password is set. A
        // locked item with no password acts like an unlocked one.
        val isWithinAuthGroup = configuration.password != null && locked
        return when (type) {
            Type.QUICK_SETTINGS -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_quick_settings),
                    drawableResourceId = R.drawable.selector_ic_49_list_quick_settings,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.MANAGE_APP_LIST -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_manage_app_list),
                    drawableResourceId = R.drawable.selector_ic_50_list_arrange_app,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.WALLPAPER -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_wallpaper),
                    drawableResourceId = R.drawable.selector_ic_51_list_wallpaper,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.ALTERNATIVE_HOME -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_alternative_home),
                    drawableResourceId = R.drawable.selector_ic_39_list_home,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            // This is the only button variant. Unlike the list items, it is disabled while
            // configuration.alternativeLauncher is null.
            Type.ALTERNATIVE_HOME_BUTTON -> {
                ButtonItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_alternative_home_button),
                    onClick = onClick,
                    isEnabled = configuration.alternativeLauncher != null,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.SYSTEM_SETTINGS -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_system_settings),
                    drawableResourceId = R.drawable.selector_ic_46_list_system,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.PASSWORD -> {
                IconListItem(
                    title = context.getString(R.string.global_password),
                    drawableResourceId = R.drawable.selector_ic_195_toolbar_password_146,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.ABOUT -> {
                IconListItem(
                    title = context.getString(R.string.global_offcanvas_menu_entry_about),
                    drawableResourceId = R.drawable.selector_ic_14_list_about,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            // The title switches between the reload and load wording depending on whether the
            // default configuration was loaded before. The item stays disabled until a default
            // configuration URL is stored, for example by ConfigurationBroadcastReceiver.
            Type.DEFAULT_CONFIG -> {
                IconListItem(
                    title = run {
                        return@run context.getString(
                            if (Configuration.getWasTheDefaultConfigurationLoadedAlready(context)) {
                                R.string.global_offcanvas_menu_entry_reload_config
                            } else {
                                R.string.global_offcanvas_menu_entry_load_config
                            }
                        )
                    },
                    drawableResourceId = R.drawable.selector_ic_36_list_config,
                    onClick = onClick,
                    isEnabled = Configuration.getDefaultConfigurationURL(context) != null,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }
            Type.LOGFILE -> {
                IconListItem(
                    title = context.getString(R.string.offcanvas_menu_item_title_logfile),
                    drawableResourceId = R.drawable.selector_ic_29_list_bugs,
                    onClick = onClick,
                    isEnabled = true,
                    isWithinAuthGroup = isWithinAuthGroup,
                )
            }

            else -> {
                // Only NONE reaches this branch, because every other type has its own case; the
                // entry is logged and yields no item.
                Timber.i("Could not find a menu item for name '${this.type.name}'")
                null
            }
        }
    }

    /**
     * NONE is the field default and produces no menu item.
     */
    enum class Type {
        QUICK_SETTINGS,
        MANAGE_APP_LIST,
        WALLPAPER,
        ALTERNATIVE_HOME,
        ALTERNATIVE_HOME_BUTTON,
        SYSTEM_SETTINGS,
        PASSWORD,
        ABOUT,
        DEFAULT_CONFIG,
        LOGFILE,
        NONE
    }

    companion object {
        /**
         * Null sections, or sections whose availableMenus are all null, give an empty list and
         * return false. Once one section contains a locked item, the accumulator becomes true and
         * later sections pass it on. For example, sections [unlocked], [locked], [unlocked] step
         * through false, true, true and return true.
         */
        fun Configuration.isAnyMenuItemLocked(): Boolean {
            return availableSections
                ?.mapNotNull {
                    it.availableMenus
                }
                ?.takeIf { menuSections ->
                    menuSections.isNotEmpty()
                }?.fold(false) { lockedPreviously, menuItems ->
                    menuItems.forEach { menuItem ->
                        if (menuItem.locked) {
                            return@fold true
                        }
                    }
                    return@fold lockedPreviously
                }
                ?: return false
        }

        /**
         * Null sections or null menu lists are skipped, so only items that exist get the new flag.
         */
        fun updateAllAvailableMenuLockStates(context: Context, areAllMenuItemsLocked: Boolean) {
            val config = Configuration.getConfiguration(context)
            config.availableSections?.forEach { section ->
                section.availableMenus?.forEach { menuItem ->
                    menuItem.locked = areAllMenuItemsLocked
                }
            }
            // The flags were changed on the configuration read above, and this call stores them;
            // leaving it out would leave the persisted lock states unchanged.
            Configuration.setConfiguration(context, config)
        }
    }
}
