/*
 * Keeps the name, id and position of a homescreen shortcut stored in the configuration, and finds
 * the launcher's live data for it. getShortcuts picks the shortcut entries out of the configured
 * homescreen items, and getShortcutInfo looks a shortcut up by id among pinned shortcuts.
 */
package com.teltatra.easyhome.configuration

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import app.homescreen.HomescreenListItem
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every field is optional in the XML, so a missing element keeps its default: an empty name or id,
 * or position 0.
 */
@Root(name = "shortcut", strict = false)
data class Shortcut constructor(
  @field:Element(name = "name", required = false)
  var name: String = "",
  @field:Element(name = "id", required = false)
  var id: String = "",
  @field:Element(name = "position", required = false)
  override var position: Int = 0): Positionable {

  companion object {
    /**
     * Gives null when the configuration yields no item list, and drops every item that is not a
     * shortcut.
     */
    fun getShortcuts(context: Context,
                     configuration: Configuration = Configuration.getConfiguration(context)): List<HomescreenListItem.ShortcutItem>?
      = Configuration.getAppsAndWidgetsAndShortcuts(context, configuration)
        ?.mapNotNull { it as? HomescreenListItem.ShortcutItem }

    fun getShortcutInfo(context: Context, id: String): ShortcutInfo? {
      val launcherApps = context.getSystemService(LauncherApps::class.java)
      // Without shortcut host permission, null is returned before any query is made.
      if (!launcherApps.hasShortcutHostPermission()) {
        return null
      }

      val shortcutQuery = LauncherApps.ShortcutQuery()
              .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)

      var shortcut:ShortcutInfo? = null

      // Every user profile is searched, and a match in a later profile replaces one found earlier,
      // so the last match wins.
      launcherApps.profiles.forEach { profile ->
        val list = launcherApps.getShortcuts(shortcutQuery, profile) as List<ShortcutInfo>
        // keep a match from an earlier profile
        list.firstOrNull { it.id == id }?.let { shortcut = it }
      }

      return shortcut
    }

  }
  override fun toString(): String {
    return "Shortcut(name=$name, id=$id, position=$position)"
  }
}
