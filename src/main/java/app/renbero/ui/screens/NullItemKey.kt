/*
 * Key function that returns null for every item, whatever it holds.
 */
package app.renbero.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
