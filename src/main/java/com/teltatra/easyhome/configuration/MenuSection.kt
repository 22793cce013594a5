/*
 * Holds an XML menu-section that groups menu items and maps its type to an offcanvas subheadline.
 * The companion function replaces the section list in the stored Configuration, which MenuItem's
 * lock helpers later read.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import com.teltatra.easyhome.R
import app.items.Subheadline as SubheadlineItem
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "menu-section", strict = false)
data class MenuSection(
    @field:Element(name = "type")
    var type: Type = Type.NONE,
    @field:ElementList(name = "available-menus")
    var availableMenus:    List<MenuItem>? = null,
) {
    /**
     * NONE gives no subheadline. The when covers every Type, so a new constant needs a new branch
     * here.
     */
    fun toOffcanvasSubheadline(context: Context): SubheadlineItem? {
        return when (type) {
            Type.SETTINGS -> {
                SubheadlineItem(context.getString(R.string.offcanvas_menu_settings_group_name))
            }
            Type.TECHNICAL -> {
                SubheadlineItem(context.getString(R.string.offcanvas_menu_group_name_technical))
            }
            Type.NONE -> {
                null
            }
        }
    }

    enum class Type {
        SETTINGS,
        TECHNICAL,
        NONE
    }

    companion object {
        /**
         * Replaces the whole section list, including with null, instead of merging. It reads the
         * configuration, changes it and saves it, in that order.
         */
        fun storeAvailableMenuSections(context: Context, availableSections:List<MenuSection>?, ) {
            val config = Configuration.getConfiguration(context)
            config.availableSections = availableSections
            Configuration.setConfiguration(context, config)
        }
    }
}
