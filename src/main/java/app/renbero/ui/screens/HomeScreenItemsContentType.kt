/*
 * Maps a list index to its peer hex, then to that peer's content type.
 */
package app.renbero.ui.screens

class HomeScreenItemsContentType(
    private val contentType: (peerHex: String) -> Any?,
    private val items: List<String>,
) : Function1<Int, Any?> {

    override fun invoke(it: Int): Any? = contentType(items[it])
}
