package app.renbero.mesh

import app.renbero.delivery2.ChatEvent
import app.renbero.delivery2.CircleControlReceived
import app.renbero.delivery2.FileTransferReceived
import app.renbero.delivery2.MessageAck
import app.renbero.delivery2.OutboxFailed
import app.renbero.delivery2.OutboxFlushed
import app.renbero.delivery2.OutgoingMessage
import app.renbero.delivery2.RoutePlanned
import app.renbero.delivery2.RxAnnounce
import app.renbero.delivery2.RxMessage
import app.renbero.delivery2.SessionReady
import app.renbero.delivery2.Status2
import app.renbero.delivery2.TrustRequestReceived
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

/**
 * The later node's event flow (`MeshNode.events`): each later event goes into the engine's own
 * [MeshEngine.events] as the built [MeshEvent] of the same kind, where the app's collectors read it.
 */
class MeshNodeEvents(private val engine: MeshEngine) : FlowCollector<ChatEvent> {
    /** flow: the readable side, the engine's own event flow. */
    val flow: SharedFlow<MeshEvent> get() = engine.events

    override suspend fun emit(value: ChatEvent) {
        engine.publishEvent(toMeshEvent(value) ?: return)
    }

    companion object {
        /** The built event of the same kind; null for a later kind the built flow has no kind for. */
        fun toMeshEvent(event: ChatEvent): MeshEvent? = when (event) {
            is RxMessage -> MeshEvent.RxMessage(
                event.fromHex, event.nickname, event.text, event.ttl, event.delivered,
                event.isPrivate, event.fingerprint, event.verified, event.messageIdHex,
            )
            is RxAnnounce -> MeshEvent.RxAnnounce(event.fromHex, event.nickname, event.ttl, event.fingerprint)
            is Status2 -> MeshEvent.Status(event.text)
            is OutgoingMessage -> MeshEvent.Tx(
                event.text, event.bytes, event.hopsHint, event.isPrivate, event.peerHex, event.messageIdHex,
            )
            is OutboxFailed -> MeshEvent.OutboxFailed(event.peerHex, event.messageIdHex, event.reason)
            is MessageAck -> MeshEvent.Ack(event.peerHex, event.messageIdHex, event.read)
            is SessionReady -> MeshEvent.SessionReady(event.peerHex, event.fingerprint, event.verified)
            // One later flush event stands for one entry, as the engine's own flush events do.
            is OutboxFlushed -> MeshEvent.OutboxFlushed(event.peerHex, 1)
            is RoutePlanned -> MeshEvent.RoutePlanned(event.peerHex, event.contentClass, event.decision)
            is CircleControlReceived -> MeshEvent.CircleControlReceived(event.peerHex, event.encodedMessage)
            is FileTransferReceived -> MeshEvent.FileTransferReceived(event.peerHex, event.encodedMessage)
            is TrustRequestReceived -> MeshEvent.TrustRequestReceived(event.peerHex)
            else -> null
        }
    }
}
