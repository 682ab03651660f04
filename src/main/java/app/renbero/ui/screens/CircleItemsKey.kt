/*
 * Turns a per-item key function into a key lookup by index into items.
 */
package app.renbero.ui.screens

internal class CircleItemsKey<CircleItem>(
    private val key: (CircleItem) -> Any,
    private val items: List<CircleItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
