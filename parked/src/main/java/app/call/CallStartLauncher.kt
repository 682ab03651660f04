package app.call

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

suspend fun launchCallStart(controller: CallAudioManager, call: d2.j_2) {
    // Only stage changes reach the handler; a newer stage cancels a handler still running for the
    // previous one.
    controller.presentationState.map { it.stage }.distinctUntilChanged().collectLatest { stage ->
        handleCallStage(stage, call, controller)
    }
}
