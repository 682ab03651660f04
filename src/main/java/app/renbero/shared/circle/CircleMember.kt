/*
 * A circle member with a root identity, role, joined epoch and its own copy of the device list.
 * Construction enforces an epoch of at least 1 and one to five devices. Serials must be strictly
 * ascending as unsigned bytes, so duplicate serials are rejected.
 */
package app.renbero.shared.circle

class CircleMember(
    val rootIdentityId: CircleRootId,
    val role: CircleRole,
    val joinedEpoch: Long,
    devices: List<CircleDevice>,
) {
    val devices: List<CircleDevice> = devices.toList()

    init {
        require(joinedEpoch >= 1) { "invalid joined epoch" }
        require(this.devices.isNotEmpty()) { "circle member must have a device" }
        require(this.devices.size <= CIRCLE_MAX_DEVICES_PER_MEMBER) { "too many member devices" }
        require(isStrictlySorted(this.devices.map { it.serial.copyBytes() })) {
            "devices must be canonical"
        }
    }
}
