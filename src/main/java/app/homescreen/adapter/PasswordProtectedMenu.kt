/*
 * Pairs a menu item type with the lockable menu entry it describes. As a data class, its equality
 * and hashing use both fields.
 */
package app.homescreen.adapter

import app.items.LockableOffcanvasMenuItem
import com.teltatra.easyhome.configuration.MenuItem

data class PasswordProtectedMenu(
    val menuItemType: MenuItem.Type,
    val lockableOffcanvasMenuItem: LockableOffcanvasMenuItem
)
