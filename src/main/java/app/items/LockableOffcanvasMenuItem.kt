/*
 * Adds a flag for whether an offcanvas menu item sits in a password-protected group.
 */
package app.items

/**
 * An [OffcanvasMenuItem] that can be locked behind the password.
 */
interface LockableOffcanvasMenuItem : OffcanvasMenuItem {
    var isWithinAuthGroup: Boolean
}
