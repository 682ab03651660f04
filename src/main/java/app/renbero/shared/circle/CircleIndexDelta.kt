/*
 * Carries one device's batch of index entries for a circle epoch, checked when it is constructed.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

/** Sync-index payload; entries must be strictly sorted by object id. */
class CircleIndexDelta(
    val circleId: CircleId,
    val epoch: Long,
    val senderDeviceSerial: DeviceSerial,
    entries: List<CircleIndexEntry>,
) {
    /**
     * The list is copied so that later changes to the caller's list cannot get around the size and
     * ordering checks below.
     */
    val entries: List<CircleIndexEntry> = entries.toList()

    init {
        require(epoch >= 1L) { "invalid sync-index epoch" }
        require(this.entries.size <= 512) { "too many sync-index entries" }
        require(indexStrictlySorted(this.entries.map { it.objectId.copyBytes() })) {
            "sync-index entries must be canonical"
        }
    }
}
