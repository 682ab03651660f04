package app.renbero.ui.screens

// Default per-item content type: every item yields null.
internal object CircleItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null gives all items the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
