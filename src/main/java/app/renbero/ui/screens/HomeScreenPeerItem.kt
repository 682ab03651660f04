/*
 * Draws one peer row by taking the hex at the given index, finding its PeerInfo in live peer state
 * and passing name, subtitle, online flag and click handler to ConversationRow.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.renbero.R
import app.renbero.mesh.PeerInfo

/** Peers-section item: title is the contact's name (or fallback label),
 *  subtitle names the device and the first 8 hex digits of the peer id. */
class HomeScreenPeerItem(
    private val items: List<String>,
    private val onOpenDm: (String) -> Unit,
    private val peersState: State<List<PeerInfo>>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val peerHex = items[index]
        // Matching ignores letter case; with no match info is null, so the unknown-name and
        // unknown-device strings apply and the row shows offline.
        val info = peersState.value.firstOrNull { it.idHex().equals(peerHex, ignoreCase = true) }
        val name = info?.personName() ?: stringResource(R.string.peer_unknown)
        // For 0a1b2c3d4e5f this gives 0a1b2c3d, and an id shorter than 8 characters is kept whole.
        val short = peerHex.take(8)
        val sub = info?.deviceName?.let { stringResource(R.string.peer_device_and_id, it, short) }
            ?: stringResource(R.string.peer_device_unknown_and_id, short)
        ConversationRow(
            title = name,
            subtitle = sub,
            online = info?.connected == true,
            onClick = remember(onOpenDm, peerHex) { HomeScreenOpenDm(onOpenDm, peerHex) },
        )
    }
}
