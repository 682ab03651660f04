/*
 * Compares local and remote capabilities and either rejects at the first failing check or returns
 * the shared terms. Checks run protocol, then transport, then features, so only the earliest
 * problem is reported. allows then tests one send against an accepted agreement.
 */
package app.renbero.shared.core

object CapabilityNegotiator {
    fun negotiate(
        local: DeviceCapabilities,
        remote: DeviceCapabilities,
        requiredFeatures: Set<ProductFeature> = setOf(ProductFeature.TEXT),
    ): CapabilityAgreement {
        // Overlap of the two ranges: local 1..4 and remote 2..6 give 2..4, and the highest, 4, is
        // chosen.
        val minimum = maxOf(local.protocols.minimum, remote.protocols.minimum)
        val maximum = minOf(local.protocols.maximum, remote.protocols.maximum)
        if (minimum > maximum) {
            return CapabilityAgreement.Rejected(RejectionReason.NO_COMMON_PROTOCOL)
        }

        val transports = local.transports intersect remote.transports
        if (transports.isEmpty()) {
            return CapabilityAgreement.Rejected(RejectionReason.NO_COMMON_TRANSPORT)
        }

        val features = local.features intersect remote.features
        if (!features.containsAll(requiredFeatures)) {
            return CapabilityAgreement.Rejected(RejectionReason.REQUIRED_FEATURE_MISSING)
        }

        return CapabilityAgreement.Accepted(
            protocol = maximum,
            transports = transports,
            features = features,
            maxFrameBytes = minOf(local.maxFrameBytes, remote.maxFrameBytes),
            maxFileBytes = if (ProductFeature.UNIVERSAL_FILES in features) {
                minOf(local.maxFileBytes, remote.maxFileBytes)
            } else {
                0
            },
        )
    }

    fun allows(
        agreement: CapabilityAgreement,
        feature: ProductFeature,
        frameBytes: Int,
        fileBytes: Long? = null,
    ): Boolean {
        // A rejected agreement permits nothing.
        val accepted = agreement as? CapabilityAgreement.Accepted ?: return false
        if (frameBytes < 0 || frameBytes > accepted.maxFrameBytes || feature !in accepted.features) {
            return false
        }
        // A null fileBytes skips the size check, and features other than files ignore it.
        return feature != ProductFeature.UNIVERSAL_FILES ||
            fileBytes == null ||
            fileBytes in 0..accepted.maxFileBytes
    }
}
