package app.renbero.transfer

import app.chat.StoreCallbacks
import app.renbero.mesh.MeshNode
import kotlin.uuid.ExperimentalUuidApi

/**
 * Declared to return Nothing, so it only ends by throwing, for example on cancellation.
 */
@OptIn(ExperimentalUuidApi::class)
internal suspend fun FileTransferService.startMesh(mesh: MeshNode): Nothing {
    // Collects mesh updates until the coroutine is cancelled.
    mesh.store.updates.collect(StoreCallbacks(this))
}
