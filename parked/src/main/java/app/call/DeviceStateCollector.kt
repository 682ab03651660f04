package app.call

import kotlinx.coroutines.flow.collectLatest

/**
 * A newer device state cancels any handler still running for the previous one.
 */
suspend fun collectDeviceState(call: d2.j_2, controller: CallAudioManager) {
    call.x.collectLatest {
        it.handleDeviceState(controller)
    }
}
