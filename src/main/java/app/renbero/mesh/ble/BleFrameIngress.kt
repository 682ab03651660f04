package app.renbero.mesh.ble

/** Result of feeding a notification or write into [BleFrameReassembler]. */
internal sealed class BleFrameIngress {
    /** A complete mesh packet ready for protocol parsing. */
    data class Packet(val bytes: ByteArray) : BleFrameIngress()

    /** More fragments are pending. */
    data object Incomplete : BleFrameIngress()

    /** Malformed frame, conflicting duplicate, total mismatch, or oversized packet. */
    data object Invalid : BleFrameIngress()
}
