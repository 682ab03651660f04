/*
 * Outcome of negotiation: either the terms both devices share, or the single reason no agreement
 * is possible.
 */
package app.renbero.shared.core

import app.renbero.shared.routing.TransportKind

sealed interface CapabilityAgreement {
    data class Accepted(
        val protocol: Int,
        val transports: Set<TransportKind>,
        val features: Set<ProductFeature>,
        val maxFrameBytes: Int,
        val maxFileBytes: Long,
    ) : CapabilityAgreement

    data class Rejected(val reason: RejectionReason) : CapabilityAgreement
}
