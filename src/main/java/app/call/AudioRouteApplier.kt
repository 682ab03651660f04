package app.call

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.renbero.call.CallAudioRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Tries the call's own endpoint switch first and falls back to AudioManager only if the route did
 * not take effect.
 */
suspend fun CoroutineScope.applyAudioRoute(controller: CallAudioManager, speakerOn: Boolean) {
    // Only an already active routing session records the requested speaker state up front.
    if (controller.routingActive) {
        controller.speakerOn = speakerOn
    }
    val call = controller.activeCall
    val devices = controller.deviceList.value
    // Endpoint types: 4 speaker, 2 bluetooth, 3 wired headset, 1 earpiece.
    val target = if (speakerOn) {
        devices.firstOrNull { it.type == 4 }
    } else {
        devices.firstOrNull { it.type == 2 }
            ?: devices.firstOrNull { it.type == 3 }
            ?: devices.firstOrNull { it.type == 1 }
    }
    // Without an active call or a matching endpoint the direct AudioManager path is used.
    if (call != null && target != null) {
        // A failing endpoint request is ignored; the route check after the delay decides whether
        // to fall back.
        runCatching { call.requestEndpointChange(target) }
        // Gives the route flow 750 ms to report the switch before it is checked.
        delay(750)
        val actual = controller.currentRoute.value == CallAudioRoute.SPEAKER
        if (actual == speakerOn) return
    }
    // Before S, speakerphone only applies in communication mode, so the old mode is saved for
    // restoring later.
    val previousMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
        controller.audioManager.mode != AudioManager.MODE_IN_COMMUNICATION
    ) {
        controller.audioManager.mode.also {
            controller.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    } else {
        null
    }
    val actual = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (speakerOn) {
            controller.audioManager.availableCommunicationDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                ?.let { controller.audioManager.setCommunicationDevice(it) } == true
        } else {
            controller.audioManager.clearCommunicationDevice()
            true
        }
    } else {
        @Suppress("DEPRECATION")
        runCatching {
            controller.audioManager.isSpeakerphoneOn = speakerOn
            // Reading the value back confirms the platform accepted the change.
            controller.audioManager.isSpeakerphoneOn == speakerOn
        }.getOrDefault(false)
    }
    if (!actual) {
        // On failure the saved mode is restored and no routing state is recorded.
        if (previousMode != null) {
            controller.audioManager.mode = previousMode
        }
        return
    }
    controller.routingActive = true
    controller.speakerOn = speakerOn
    // Only the first saved mode is kept, so later switches never overwrite the mode from before
    // routing began.
    if (controller.previousAudioMode == null) {
        controller.previousAudioMode = previousMode
    }
    val updatedRoute = if (speakerOn) CallAudioRoute.SPEAKER else controller.preferredRoute()
    controller.currentRoute.value = updatedRoute
    controller.listener.onRoutesChanged(updatedRoute, controller.availableRoutes())
}
