/*
 * Maps a list index to the content type of that entry.
 */
package app.renbero.ui

class DebugItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
