package app.renbero.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.renbero.mesh.PeerInfo
import app.renbero.ui.theme.GoodGreen
import app.renbero.ui.theme.Muted
import app.renbero.ui.theme.Accent

/** How reachable a peer is now, as the DM header shows it. */
enum class PeerStatus(val label: String) {
    CONNECTED("Connected"),
    NEARBY("Nearby"),
    OFFLINE("Offline"),
}

/** Connected over a link, seen within the last two minutes, or offline. */
val PeerInfo.status: PeerStatus
    get() = when {
        connected -> PeerStatus.CONNECTED
        System.currentTimeMillis() - lastSeenMs < NEARBY_WINDOW_MS -> PeerStatus.NEARBY
        else -> PeerStatus.OFFLINE
    }

private const val NEARBY_WINDOW_MS = 120_000L

/** A small dot in the colour of [status]. */
@Composable
fun PresenceDot(status: PeerStatus) {
    val color = when (status) {
        PeerStatus.CONNECTED -> GoodGreen
        PeerStatus.NEARBY -> Accent
        PeerStatus.OFFLINE -> Muted
    }
    Box(Modifier.size(10.dp).background(color, CircleShape))
}
