package app.renbero.mesh

import app.renbero.shared.routing.ContentClass

/**
 * Maps each private delivery kind to its routing content class; file control and chunks share one
 * class.
 */
private fun PrivateDeliveryKind.contentClass(): ContentClass = when (this) {
    PrivateDeliveryKind.CHAT -> ContentClass.TEXT
    PrivateDeliveryKind.FILE_CONTROL,
    PrivateDeliveryKind.FILE_CHUNK,
    -> ContentClass.FILE_VIDEO
    PrivateDeliveryKind.CIRCLE_CONTROL,
    PrivateDeliveryKind.TRUST_CONTROL,
    -> ContentClass.CONTROL
}
