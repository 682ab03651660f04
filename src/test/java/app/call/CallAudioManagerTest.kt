package app.call

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.TelecomManager
import androidx.core.telecom.CallsManager
import app.renbero.call.AndroidSystemCallPresentation.Stage
import app.renbero.call.CallAudioRoute
import app.renbero.shared.call.CallState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.renbero.start.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

/**
 * A call's state, as it moves, is presented to Android as a self-managed call through core-telecom;
 * Telecom's side is Robolectric's TelecomManager and the Connection core-telecom makes.
 */
@RunWith(AppTestRunner::class)
class CallAudioManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = java.util.Collections.synchronizedList(mutableListOf<String>())
    private val listener = object : CallAudioListener(
        Session { events += "microphone $it" },
        object : Gate {
            override fun release() { events += "answered" }
            override fun disconnect() { events += "hung up" }
        },
    ) {
        override fun onRoutesChanged(route: CallAudioRoute, routes: Set<CallAudioRoute>) { events += "route $route of ${routes.sorted()}" }
        override fun onSpeakerToggled(on: Boolean) { events += "active $on" }
    }

    private fun CallUiState.at(state: CallState): CallUiState = CallUiState.`copy$default`(
        this, state, null, null, false, false, false, null, null, null, false, null, null, null, null,
        null, null, 0L, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (1 shl 30) - 2,
    )

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what; events: $events" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun anOutgoingCallIsAddedMadeActiveRoutedToTheSpeakerAndEnded() {
        val audio = app.getSystemService(AudioManager::class.java)!!
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        shadowOf(audio).addAvailableCommunicationDevice(speaker, false)
        val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
        val manager = CallAudioManager(app, listener)
        // Robolectric's Telecom carries core-telecom's ConnectionService path, not the platform's addCall.
        CallsManager(app).registerAppWithTelecom(CallsManager.CAPABILITY_BASELINE, 35)

        val state = MutableStateFlow(CallUiState("ab12", "Ada", false, false, 0))
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch { CallPresenterCollector(state, manager)() }
        state.value = state.value.at(CallState.OUTGOING_RINGING)
        waitFor("outgoing call") { telecom.allOutgoingCalls.isNotEmpty() }
        val connection = telecom.allowOutgoingCall(telecom.onlyOutgoingCall)!!
        waitFor("call in the system") { manager.activeCall != null }
        assertEquals(Stage.RINGING, manager.presentationState.value.stage)

        // Telecom reports the routes and the mute state.
        val routes = CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER
        connection.onCallAudioStateChanged(CallAudioState(false, CallAudioState.ROUTE_EARPIECE, routes))
        waitFor("routes") { "route EARPIECE of [EARPIECE, SPEAKER]" in events && "microphone true" in events }

        state.value = state.value.at(CallState.CONNECTING)
        state.value = state.value.at(CallState.ACTIVE)
        waitFor("active call") { connection.state == Connection.STATE_ACTIVE }

        // Telecom does not switch the route here, so the speaker is set through AudioManager.
        runBlocking { applyAudioRoute(manager, true) }
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.communicationDevice?.type)
        assertEquals(CallAudioRoute.SPEAKER, manager.currentRoute.value)

        connection.onCallAudioStateChanged(CallAudioState(true, CallAudioState.ROUTE_SPEAKER, routes))
        waitFor("mute") { "microphone false" in events }

        state.value = state.value.at(CallState.ENDED)
        waitFor("ended call") { connection.state == Connection.STATE_DISCONNECTED && manager.callJob == null }
        assertNull(manager.activeCall)
        assertNull(audio.communicationDevice)
        assertEquals(CallAudioRoute.UNKNOWN, manager.currentRoute.value)
        assertTrue(events.none { it == "hung up" })
        scope.cancel()
    }
}
