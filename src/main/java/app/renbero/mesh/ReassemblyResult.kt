package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket

/** Result of feeding one fragment into reassembly. */
sealed class ReassemblyResult {
    /** A fragment arrived but more are still missing. */
    data object Incomplete : ReassemblyResult()

    /** The final fragment arrived and the packet reassembled successfully. */
    data class Complete(val packet: RenbeRoPacket) : ReassemblyResult()

    /** The fragment could not be reassembled. */
    data object Invalid : ReassemblyResult()
}
