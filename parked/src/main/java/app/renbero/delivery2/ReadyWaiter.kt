package app.renbero.delivery2

import app.renbero.mesh.MeshNode

/** Suspends until the mesh's signal channel delivers a value. */
class ReadyWaiter(private val mesh: MeshNode) {
    /**
     * Used as a wake-up: a value on the channel cuts short the announce wait.
     */
    suspend fun run() { mesh.flowSource.receive() }
}
