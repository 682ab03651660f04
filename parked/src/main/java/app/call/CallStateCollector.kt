package app.call

import kotlinx.coroutines.flow.collectLatest

/**
 * collectLatest cancels the previous handler when a newer call state arrives, so only the latest
 * is acted on.
 */
suspend fun collectCallState(call: d2.j_2, controller: CallAudioManager) {
    call.y.collectLatest {
        it.handleCallState(controller)
    }
}
