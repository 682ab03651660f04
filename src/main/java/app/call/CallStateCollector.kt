package app.call

import androidx.core.telecom.CallControlScope
import kotlinx.coroutines.flow.collectLatest

/**
 * collectLatest cancels the previous handler when a newer call state arrives, so only the latest
 * is acted on.
 */
suspend fun collectCallState(call: CallControlScope, controller: CallAudioManager) {
    call.isMuted.collectLatest {
        it.handleCallState(controller)
    }
}

/** The system's mute reaches the call's microphone. */
private suspend fun Boolean.handleCallState(controller: CallAudioManager) =
    (MuteToggleSuspend(controller, null) as suspend (Boolean) -> Unit)(this)
