package app.call

import androidx.core.telecom.CallControlScope
import androidx.core.telecom.CallEndpointCompat
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun collectRouteState(call: CallControlScope, controller: CallAudioManager) {
    // Equal consecutive route states are dropped, so the handler runs only when the route actually
    // changes.
    call.currentCallEndpoint.distinctUntilChanged().collectLatest {
        it.handleRouteState(controller)
    }
}

/** The endpoint the system now plays the call on becomes the current route. */
private suspend fun CallEndpointCompat.handleRouteState(controller: CallAudioManager) =
    (RouteChangeSuspend(controller, null) as suspend (CallEndpointCompat) -> Unit)(this)
