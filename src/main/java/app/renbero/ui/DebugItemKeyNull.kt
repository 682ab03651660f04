/*
 * Key function that ignores its argument and always returns null.
 */
package app.renbero.ui

class DebugItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
