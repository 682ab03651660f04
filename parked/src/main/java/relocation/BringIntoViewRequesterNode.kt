package relocation

import androidx.compose.ui.Modifier

class BringIntoViewRequesterNode : Modifier.Node() {
    var requester: BringIntoViewRequesterImpl? = null
    override fun onAttach() {
        // Re-register with the current requester so the node is listed once.
        val bringRequester = requester
        bringRequester?.requesters?.remove(this)

        bringRequester?.requesters?.add(this)
        requester = bringRequester
    }

    /**
     * This node implements no draw or layout interface, so automatic invalidation is turned off.
     */
    override val shouldAutoInvalidate: Boolean
        get() = false

    override fun onDetach() {
        // Once detached, the node no longer receives bringIntoView calls.
        requester?.requesters?.remove(this)
    }
}
