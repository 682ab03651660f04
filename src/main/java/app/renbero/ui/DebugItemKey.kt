/*
 * Maps a list index to the key computed for that entry.
 */
package app.renbero.ui

class DebugItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
