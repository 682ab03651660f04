package app.renbero.mesh

import app.renbero.protocol.PacketType
import app.renbero.shared.core.QueueClass

/**
 * Translates a mesh [PacketType] into the [QueueClass] used when queuing relayed traffic.
 * Routing and protocol control is `CONTROL`; user content and blobs are the media/preview class.
 */
object RelayQueuePolicy {
    /**
     * The when has no else branch, so adding a PacketType fails to compile until it is classified
     * here.
     */
    fun queueClass(type: PacketType): QueueClass =
        when (type) {
            PacketType.ANNOUNCE,
            PacketType.NOISE_HANDSHAKE,
            PacketType.ACK,
            PacketType.REQUEST_SYNC,
            PacketType.DEVICE_REVOCATION,
            PacketType.SYNC_DIGEST,
            PacketType.CIRCLE_DISCOVERY -> QueueClass.CONTROL
            PacketType.MESSAGE,
            PacketType.NOISE_ENCRYPTED,
            PacketType.FRAGMENT,
            PacketType.SEALED_MAIL,
            PacketType.CHANNEL_POST,
            PacketType.COURIER -> QueueClass.MEDIA_PREVIEW
        }
}
