package app.renbero.ui

import app.renbero.shared.trust.TrustControlMessage

/**
 * deviceId: the device a trust request is addressed to, as the later trust screens name it: the
 * request's recipient peer (for an outgoing request, the other device).
 */
internal val TrustControlMessage.deviceId: ByteArray
    get() = recipientPeerId
