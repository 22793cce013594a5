package app.items

/**
 * Ein [Item], das einen Untertitel darstellt.
 */
data class Subheadline(
    val title: String,
    private var visible: Boolean = true
) : OffcanvasMenuItem {
    /**
     * Hidden subheadlines are removed from the adapter list on notifyDataSetChanged, not merely
     * hidden.
     */
    override fun isVisible() = visible
}
