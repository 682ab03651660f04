package app.call

import androidx.core.telecom.CallControlScope
import androidx.core.telecom.CallEndpointCompat
import kotlinx.coroutines.flow.collectLatest

/**
 * A newer device state cancels any handler still running for the previous one.
 */
suspend fun collectDeviceState(call: CallControlScope, controller: CallAudioManager) {
    call.availableEndpoints.collectLatest {
        it.handleDeviceState(controller)
    }
}

/** A new endpoint list is kept and its routes are reported. */
private suspend fun List<CallEndpointCompat>.handleDeviceState(controller: CallAudioManager) =
    (RoutesUpdateSuspend(controller, null) as suspend (List<CallEndpointCompat>) -> Unit)(this)
