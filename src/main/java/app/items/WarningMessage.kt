package app.items

/**
 * Ein [Item], das eine Warnmeldung darstellt.
 */
data class WarningMessage(
    val warningText: String,
    val onClick: (() -> Unit)? = null,
    private var visible: Boolean = true
) : OffcanvasMenuItem {
    /**
     * A null onClick leaves the warning clickable, but tapping it has no effect.
     */
    override fun isVisible() = visible
}
