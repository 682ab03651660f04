package app.call

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun collectRouteState(call: d2.j_2, controller: CallAudioManager) {
    // Equal consecutive route states are dropped, so the handler runs only when the route actually
    // changes.
    call.A.distinctUntilChanged().collectLatest {
        it.handleRouteState(controller)
    }
}
