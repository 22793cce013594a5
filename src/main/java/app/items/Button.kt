package app.items

/**
 * Ein sperrbares [Item], das als Button dargestellt wird.
 */
data class Button(
    val title: String,
    val onClick: () -> Unit,
    private var isEnabled: Boolean,
    override var isWithinAuthGroup: Boolean
) : LockableOffcanvasMenuItem {
    /**
     * ItemAdapter.notifyDataSetChanged permanently removes items that return false here from its
     * list.
     */
    override fun isVisible() = isEnabled
}
