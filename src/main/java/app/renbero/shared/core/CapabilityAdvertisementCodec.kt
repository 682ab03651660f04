/*
 * Packs a device's capabilities into a fixed 20-byte big-endian record and parses such a record
 * back, returning null for anything malformed. encode writes a schema byte, a platform code, the
 * two protocol bounds, two bitmasks indexed by enum ordinal, then the frame and file limits.
 * decode checks these fields in the same order, then builds DeviceCapabilities, whose own checks
 * reject the remaining bad values.
 */
package app.renbero.shared.core

import app.renbero.shared.routing.TransportKind

object CapabilityAdvertisementCodec {
    const val WIRE_BYTES = 20
    private const val SCHEMA = 1

    fun encode(value: DeviceCapabilities): ByteArray {
        // Each protocol bound must fit in one unsigned byte; 0 is refused as well.
        require(value.protocols.minimum in 1..255 && value.protocols.maximum in 1..255) {
            "protocol version exceeds capability wire"
        }
        return ByteArray(WIRE_BYTES).also { out ->
            out[0] = SCHEMA.toByte()
            out[1] = platformCode(value.platform).toByte()
            out[2] = value.protocols.minimum.toByte()
            out[3] = value.protocols.maximum.toByte()
            // Bit n is set for the transport with ordinal n, so ordinals 0 and 2 give mask 0b101 =
            // 5; reordering the enum changes what the wire means.
            putU16(out, 4, value.transports.fold(0) { acc, kind -> acc or (1 shl kind.ordinal) })
            putU16(out, 6, value.features.fold(0) { acc, feature -> acc or (1 shl feature.ordinal) })
            // Written as four bytes, so 65536 becomes 00 01 00 00.
            putU32(out, 8, value.maxFrameBytes.toLong())
            putU64(out, 12, value.maxFileBytes)
        }
    }

    fun decode(raw: ByteArray, deviceId: String): DeviceCapabilities? {
        // A wrong length or any other schema number is rejected rather than guessed at.
        if (raw.size != WIRE_BYTES || raw[0].unsigned() != SCHEMA) return null
        val platform = platform(raw[1].unsigned()) ?: return null
        val protocolMinimum = raw[2].unsigned()
        val protocolMaximum = raw[3].unsigned()
        val transportMask = u16(raw, 4)
        val featureMask = u16(raw, 6)
        val knownTransports = (1 shl TransportKind.entries.size) - 1
        val knownFeatures = (1 shl ProductFeature.entries.size) - 1
        // Bits beyond the known enum entries are refused; with three transport entries the known
        // mask is 0b111, so 0b1000 fails.
        if (transportMask and knownTransports.inv() != 0 || featureMask and knownFeatures.inv() != 0) return null
        // A set top byte bit would read back as a negative Long, so u64 returns null for it.
        val maxFile = u64(raw, 12) ?: return null
        return try {
            DeviceCapabilities(
                deviceId = deviceId,
                platform = platform,
                protocols = ProtocolRange(protocolMinimum, protocolMaximum),
                transports = TransportKind.entries.filterTo(mutableSetOf()) {
                    transportMask and (1 shl it.ordinal) != 0
                },
                features = ProductFeature.entries.filterTo(mutableSetOf()) {
                    featureMask and (1 shl it.ordinal) != 0
                },
                maxFrameBytes = u32(raw, 8).toInt(),
                maxFileBytes = maxFile,
            )
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Code 0 is unused; platform() subtracts one to map back, so unknown codes give null.
     */
    private fun platformCode(value: PlatformKind): Int = value.ordinal + 1

    private fun platform(code: Int): PlatformKind? =
        PlatformKind.entries.getOrNull(code - 1)

    private fun putU16(out: ByteArray, offset: Int, value: Int) {
        out[offset] = (value ushr 8).toByte()
        out[offset + 1] = value.toByte()
    }

    private fun putU32(out: ByteArray, offset: Int, value: Long) {
        repeat(4) { out[offset + it] = (value ushr (24 - it * 8)).toByte() }
    }

    private fun putU64(out: ByteArray, offset: Int, value: Long) {
        require(value >= 0) { "negative max file size" }
        repeat(8) { out[offset + it] = (value ushr (56 - it * 8)).toByte() }
    }

    private fun u16(raw: ByteArray, offset: Int): Int =
        (raw[offset].unsigned() shl 8) or raw[offset + 1].unsigned()

    private fun u32(raw: ByteArray, offset: Int): Long = (0 until 4).fold(0L) { acc, index ->
        (acc shl 8) or raw[offset + index].unsigned().toLong()
    }

    private fun u64(raw: ByteArray, offset: Int): Long? {
        // Rejects values above Long.MAX_VALUE, matching putU64's refusal of negatives.
        if (raw[offset].unsigned() and 0x80 != 0) return null
        return (0 until 8).fold(0L) { acc, index ->
            (acc shl 8) or raw[offset + index].unsigned().toLong()
        }
    }

    private fun Byte.unsigned(): Int = toInt() and 0xff
}
