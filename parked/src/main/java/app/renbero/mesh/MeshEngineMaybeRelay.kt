package app.renbero.mesh

import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import kotlinx.coroutines.delay

/**
 * Waits a jitter chosen by the relay traffic policy, then floods the packet
 * onward and reports a Relayed event when at least one link took it.
 */
private suspend fun MeshEngine.relayAfterJitter(relayPacket: RenbeRoPacket, ingressAddress: String) {
    val window = RelayTrafficPolicy.jitter(
        relayPacket.type,
        logicalPeerCount(),
        relayPacket.ttl,
        appPrefs.adaptiveRelayTuning(),
    )
    // The upper bound of nextInt is exclusive, so adding one makes maxMs itself a possible delay.
    val delayMs = random.nextInt(window.minMs, window.maxMs + 1)
    delay(delayMs.toLong())
    val bytes = BinaryProtocol.encode(relayPacket)
    val sent = floodEncoded(bytes, ingressAddress, RelayQueuePolicy.queueClass(relayPacket.type))
    // A Relayed event is emitted only when at least one link accepted the bytes.
    if (sent > 0) {
        _events.emit(MeshEvent.Relayed(relayPacket.type.name, relayPacket.ttl, sent, ingressAddress))
    }
}
