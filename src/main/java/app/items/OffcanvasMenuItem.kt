/*
 * The contract every offcanvas menu entry implements: it reports whether it is shown.
 */
package app.items

/**
 * An entry of the offcanvas menu, shown by ItemAdapter while it is visible.
 */
interface OffcanvasMenuItem {
    fun isVisible(): Boolean
}
