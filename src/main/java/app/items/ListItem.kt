package app.items

/**
 * A locked item only shows a lock image; onClick still runs when tapped.
 */
data class ListItem(
    // Titel
    val title: String,
    // Bild
    val iconResource: Int,
    val onClick: () -> Unit,
    private var visible: Boolean,
    override var locked: Boolean
) : LockableItem {
    override fun isVisible() = visible
}
