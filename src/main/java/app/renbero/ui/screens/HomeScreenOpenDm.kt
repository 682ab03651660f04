/*
 * Binds one peer hex to the open-DM callback as a no-argument click handler.
 */
package app.renbero.ui.screens

class HomeScreenOpenDm(
    private val onOpenDm: (String) -> Unit,
    private val peerHex: String,
) : () -> Unit {

    override fun invoke() {
        onOpenDm(peerHex)
    }
}
