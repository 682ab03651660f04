/*
 * Describes what one device supports. The init block rejects an id outside 8..128 characters, an
 * empty transport set, missing TEXT support, a frame limit outside 256 bytes to 1 MiB, or a
 * negative file limit, so every instance meets these rules.
 */
package app.renbero.shared.core

import app.renbero.shared.routing.TransportKind

data class DeviceCapabilities(
    val deviceId: String,
    val platform: PlatformKind,
    val protocols: ProtocolRange,
    val transports: Set<TransportKind>,
    val features: Set<ProductFeature>,
    val maxFrameBytes: Int,
    val maxFileBytes: Long,
) {
    init {
        require(deviceId.length in 8..128) { "invalid device id" }
        require(transports.isNotEmpty()) { "at least one transport is required" }
        require(features.contains(ProductFeature.TEXT)) { "text support is mandatory" }
        require(maxFrameBytes in 256..1_048_576) { "invalid max frame size" }
        require(maxFileBytes >= 0) { "invalid max file size" }
    }
}
