/*
 * Adapts a per-item content-type function into a lookup by list index; an out-of-range index
 * throws.
 */
package app.renbero.ui.screens

internal class CircleItemsContentType<CircleItem>(
    private val contentType: (CircleItem) -> Any?,
    private val items: List<CircleItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
