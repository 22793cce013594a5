package app.items

/**
 * Ein sperrbares [Item], das als Button dargestellt wird.
 */
data class Button(
    val buttonText: String,
    val onClick: () -> Unit,
    private var visible: Boolean,
    override var locked: Boolean
) : LockableItem {
    /**
     * ItemAdapter.notifyDataSetChanged permanently removes items that return false here from its
     * list.
     */
    override fun isVisible() = visible
}
