package app.renbero.file

import app.renbero.mesh.MeshEngine

/**
 * Suspends for as long as the engine event flow keeps emitting.
 */
internal suspend fun FileTransferManager.collectMeshEvents(engine: MeshEngine) {
    engine.events.collect(FileTransferManagerBindCollector(this))
}
