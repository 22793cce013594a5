/*
 * Holds one lockable menu entry (title, icon drawable id and click action) that ItemAdapter draws.
 */
package app.items

data class ListItem(
    // Titel
    val title: String,
    // Bild
    val drawableResourceId: Int,
    val onClick: () -> Unit,
    private var isEnabled: Boolean,
    override var isWithinAuthGroup: Boolean
) : LockableOffcanvasMenuItem {
    /**
     * Disabled entries count as invisible, so notifyDataSetChanged removes them from the adapter.
     */
    override fun isVisible() = isEnabled
}
