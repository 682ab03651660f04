package app.renbero.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.renbero.RenbeRoApp
import app.renbero.mesh.hasTrustCapability
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import kotlinx.coroutines.delay

private suspend fun trustRequestPoller(
    inputBytes: SnapshotStateMap<String, *>,
    accountId: String,
    timeouts: SnapshotStateMap<String, Boolean>,
    app: RenbeRoApp,
    devKey: String,
) {
    // Polls up to 60 times at 100 ms, about 6 s, stopping early when an outgoing trust request to
    // devKey exists or the device already has CHAT capability.
    repeat(60) { _ ->
        if (app.meshNode().trustRequests.value.any { e ->
            e.request.deviceId.toHex().equals(devKey, ignoreCase = true) && e.direction == TrustRequestDirection.OUTGOING
        }) {
            inputBytes.remove(accountId)
            return
        }
        if (hasTrustCapability(app.meshNode(), devKey, TrustCapability.CHAT)) {
            inputBytes.remove(accountId)
            return
        }
        delay(100)
    }
    // On timeout the pending entry is removed and the account is flagged in timeouts.
    inputBytes.remove(accountId)
    timeouts[accountId] = true
}
