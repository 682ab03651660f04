/*
 * Maps a list index to its peer hex, then to that peer's key.
 */
package app.renbero.ui.screens

class HomeScreenItemsKey(
    private val key: (peerHex: String) -> Any,
    private val items: List<String>,
) : Function1<Int, Any> {

    override fun invoke(it: Int): Any = key(items[it])
}
