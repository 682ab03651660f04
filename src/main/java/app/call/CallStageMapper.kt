/*
 * Acts as an intermediate flow collector: each received value is transformed and exactly one
 * result is emitted to the wrapped downstream collector, so it can sit in front of another
 * collector. The expected input type depends on kind and is cast without a check.
 */
package app.call

import app.renbero.call.AndroidSystemCallPresentation
import app.renbero.shared.call.CallState
import kotlinx.coroutines.flow.FlowCollector

internal class CallStageMapper(
    private val downstream: FlowCollector<Any?>,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // kind 0 turns call UI state into a presentation; any other kind forwards only the stage.
        when (kind) {
            0 -> {
                val state = value as CallUiState
                // ACCEPTING still reports RINGING, not CONNECTING, so the system UI keeps ringing
                // until the connection starts.
                val stage = when (state.state) {
                    CallState.IDLE -> AndroidSystemCallPresentation.Stage.IDLE
                    CallState.OUTGOING_RINGING,
                    CallState.INCOMING_RINGING,
                    CallState.ACCEPTING,
                    -> AndroidSystemCallPresentation.Stage.RINGING

                    CallState.CONNECTING -> AndroidSystemCallPresentation.Stage.CONNECTING
                    CallState.ACTIVE -> AndroidSystemCallPresentation.Stage.ACTIVE
                    CallState.ENDED,
                    CallState.DECLINED,
                    -> AndroidSystemCallPresentation.Stage.ENDED
                }
                // Direction is INCOMING only during INCOMING_RINGING; for example, an incoming
                // call that moves on to ACCEPTING or ACTIVE is reported as OUTGOING.
                val direction = if (state.state == CallState.INCOMING_RINGING) {
                    AndroidSystemCallPresentation.Direction.INCOMING
                } else {
                    AndroidSystemCallPresentation.Direction.OUTGOING
                }
                downstream.emit(
                    AndroidCallPresentation(stage, direction, state.peerLabel, state.videoCall),
                )
            }
            else -> downstream.emit((value as AndroidCallPresentation).stage)
        }
    }
}
