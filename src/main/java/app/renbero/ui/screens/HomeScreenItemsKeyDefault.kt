/*
 * A key function that returns null for every peer hex string.
 */
package app.renbero.ui.screens

object HomeScreenItemsKeyDefault : Function1<String, Nothing?> {
    override fun invoke(it: String): Nothing? = null
}
