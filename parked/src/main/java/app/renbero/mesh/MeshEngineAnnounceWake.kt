package app.renbero.mesh

/**
 * Suspends until the next announce wake signal arrives.
 */
private suspend fun MeshEngine.awaitAnnounceWake() {
    // Suspends until a value is available on the channel.
    announceWake.receive()
}
