package app.call

import android.telecom.DisconnectCause
import androidx.core.telecom.CallControlScope
import app.renbero.call.AndroidSystemCallPresentation
import app.renbero.call.CallAudioRoute
import kotlinx.coroutines.cancel

suspend fun handleCallStage(
    stage: AndroidSystemCallPresentation.Stage,
    call: CallControlScope,
    controller: CallAudioManager
) {
    // Dispatch is by ordinal, so reordering the Stage enum changes which branch runs.
    when (stage.ordinal) {
        3 -> {
            call.setActive()
        }
        0, 4 -> {
            controller.releaseRoute()
            // The route is released before the disconnect so the speaker or communication device
            // does not outlive the call.
            call.disconnect(DisconnectCause(DisconnectCause.LOCAL))
            controller.activeCall = null
            controller.deviceList.value = emptyList()
            controller.currentRoute.value = CallAudioRoute.UNKNOWN
            // Cancelling the call scope last also stops the collectors launched for this call,
            // including this one.
            call.cancel()
        }
        else -> Unit
    }
}
