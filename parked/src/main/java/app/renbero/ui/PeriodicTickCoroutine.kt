/*
 * Waits five seconds, then in an endless loop sends a mesh heartbeat and increments tickCounter
 * every five seconds.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import app.renbero.coroutine.CoroutineLauncher
import app.renbero.mesh.heartbeat
import app.renbero.trust.CounterState

internal suspend fun periodicTick(
    app: RenbeRoApp,
    tickCounter: CounterState,
) {

    CoroutineLauncher.delay(5_000)

    while (true) {

        app.mesh().heartbeat()

        tickCounter.value++

        CoroutineLauncher.delay(5_000)
    }
}
