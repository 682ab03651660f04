package app.call

import androidx.core.telecom.CallControlScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

suspend fun launchCallStart(controller: CallAudioManager, call: CallControlScope) {
    // Only stage changes reach the handler; a newer stage cancels a handler still running for the
    // previous one.
    controller.presentationState.map { it.stage }.distinctUntilChanged().collectLatest { stage ->
        handleCallStage(stage, call, controller)
    }
}
