/*
 * Describes one object's index entry and keeps its own copy of the 32-byte content hash.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

/** Sync-index metadata for one object. */
class CircleIndexEntry(
    val objectId: CircleIndexObjectId,
    val authorDeviceSerial: DeviceSerial,
    val revision: Long,
    val modifiedAtMs: Long,
    val kind: CircleIndexKind,
    val state: CircleIndexState,
    contentHash: ByteArray,
) {
    private val hash = contentHash.copyOf()

    init {
        // Decoding relies on these checks: an entry that breaks them makes
        // CircleIndexDeltaCodec.decode return null through the caught IllegalArgumentException.
        require(revision >= 1L) { "invalid sync-index revision" }
        require(modifiedAtMs >= 0L) { "invalid sync-index timestamp" }
        require(hash.size == 32) { "invalid sync-index content hash" }
    }

    fun copyContentHash(): ByteArray = hash.copyOf()

    /**
     * The class does not override equals, so == compares identity; this method compares every
     * field instead, with the hash compared by content.
     */
    fun sameValue(other: CircleIndexEntry): Boolean =
        objectId == other.objectId &&
            authorDeviceSerial == other.authorDeviceSerial &&
            revision == other.revision &&
            modifiedAtMs == other.modifiedAtMs &&
            kind == other.kind &&
            state == other.state &&
            hash.contentEquals(other.hash)
}
