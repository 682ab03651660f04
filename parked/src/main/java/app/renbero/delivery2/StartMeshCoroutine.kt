/*
 * Starts the mesh controller, then runs a ServiceShutdownJob for the given service on the main
 * dispatcher.
 */
package app.renbero.delivery2

import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshForegroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RenbeRoApp.startMeshCoroutine(svc: MeshForegroundService) {
    // Runs on the caller's dispatcher and completes before the switch to Main.
    meshController.start()
    // The rest runs on the main thread.
    withContext(Dispatchers.Main.immediate) { ServiceShutdownJob(this@startMeshCoroutine, svc, null).invoke(this, null) }
}
