/*
 * Formats each mesh event collected from a flow into one text line and stores it in a snapshot
 * list that Compose can observe. The when is used as a value with no else, so it must cover every
 * MeshEvent subtype. Ids, hex addresses and fingerprints are shortened with take, which leaves
 * shorter strings whole.
 */
package app.renbero.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.renbero.mesh.MeshEvent
import kotlinx.coroutines.flow.FlowCollector

/** Appends a human-readable line per mesh event, newest first, capped at 200 entries. */
class DebugLogCollector(private val log: SnapshotStateList<String>) : FlowCollector<MeshEvent> {
    override suspend fun emit(event: MeshEvent) {
        val line = when (event) {
            is MeshEvent.Status -> "· ${event.text}"
            is MeshEvent.Tx -> "TX ${event.text} (${event.bytes}B) ${event.hopsHint}"
            is MeshEvent.RxMessage -> {
                // Labels the sender by the first 8 characters of its fingerprint, or by the sender
                // hex when the fingerprint is null.
                val who = event.fingerprint?.take(8) ?: event.fromHex.take(8)
                // Checks run in order: a non-private message is PUB regardless of verified, so
                // only private ones get DM✓ or the unverified tag.
                val kind = when {
                    !event.`private` -> "PUB"
                    event.verified -> "DM✓"
                    else -> "DM⚠ unverified"
                }
                "RX [$kind $who] ttl=${event.ttl} ${event.text}"
            }
            is MeshEvent.RxAnnounce -> "ANNOUNCE ${event.nickname}${event.fingerprint?.take(12)?.let { " fp=$it…" } ?: ""} ttl=${event.ttl}"
            is MeshEvent.Relayed -> "RELAY ${event.type} ttl→${event.ttlAfter} links=${event.links}"
            is MeshEvent.Ack -> "ACK ${if (event.read) "read" else "delivery"} ${event.messageIdHex.take(8)} ← ${event.peerHex.take(8)}"
            is MeshEvent.SessionReady -> "SESSION ${event.peerHex.take(8)} fp=${event.fingerprint.take(16)}… (${if (event.verified) "verified" else "UNVERIFIED"})"
            is MeshEvent.OutboxFailed ->
                "OUTBOX FAIL ${event.peerHex.take(8)} ${event.messageIdHex.take(8)}: ${event.reason}"
            is MeshEvent.OutboxFlushed ->
                "OUTBOX FLUSH ${event.count} → ${event.peerHex.take(8)}"
            is MeshEvent.CircleControlReceived ->
                "CIRCLE RX ${event.encodedMessage.size}B ← ${event.peerHex.take(8)}"
            is MeshEvent.FileTransferReceived ->
                "FILE RX ${event.encodedMessage.size}B ← ${event.peerHex.take(8)}"
            is MeshEvent.TrustRequestReceived ->
                "TRUST REQUEST ← ${event.peerHex.take(8)}"
            is MeshEvent.RoutePlanned ->
                "ROUTE ${event.contentClass.name} → ${event.decision.transport?.name ?: "none"} (${event.decision.reason.name})"
        }
        log.add(0, line)
        // Removing from the end drops the oldest lines; with 200 stored, adding one gives 201 and
        // one is removed.
        while (log.size > 200) log.removeAt(log.lastIndex)
    }
}
