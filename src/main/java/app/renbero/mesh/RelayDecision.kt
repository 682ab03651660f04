package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket

/** Outcome of evaluating an inbound packet against the relay policy. */
data class RelayDecision(
    /** The packet should be delivered locally. */
    val deliverLocal: Boolean,
    /** The packet should be rebroadcast to other peers. */
    val shouldRelay: Boolean,
    /** The packet rebroadcast with its TTL already decremented; non-null iff [shouldRelay]. */
    val relayPacket: RenbeRoPacket?,
)
