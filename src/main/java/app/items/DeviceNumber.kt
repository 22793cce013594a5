package app.items

/**
 * Ein [Item], das die Gerätenummer anzeigt.
 */
data class DeviceNumber(
    val deviceNumber: String,
    private var visible: Boolean = true
) : OffcanvasMenuItem {
    /**
     * When false, the adapter drops this item on its next notifyDataSetChanged.
     */
    override fun isVisible() = visible
}
