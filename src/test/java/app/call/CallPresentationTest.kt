package app.call

import app.renbero.call.AndroidSystemCallPresentation.Direction
import app.renbero.call.AndroidSystemCallPresentation.Stage
import app.renbero.shared.call.CallState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** A call's stages, as the call state moves, become what the system is shown of the call. */
class CallPresentationTest {
    /**
     * The mask leaves only state applied; every other field keeps this object's value.
     */
    private fun CallUiState.at(state: CallState): CallUiState = CallUiState.`copy$default`(
        this, state, null, null, false, false, false, null, null, null, false, null, null, null, null,
        null, null, 0L, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (1 shl 30) - 2,
    )

    @Test
    fun anAnsweredIncomingVideoCallIsShownRingingThenActiveThenEnded() = runBlocking {
        val idle = CallUiState("ab12", "Ada", false, true, 0)
        val shown = mutableListOf<AndroidCallPresentation>()
        // The second argument picks the mapping: 0 here turns call states into presentations, and
        // 1 below turns presentations into their stage.
        val toPresentation = CallStageMapper(FlowCollector { shown += it as AndroidCallPresentation }, 0)
        for (state in listOf(CallState.INCOMING_RINGING, CallState.ACCEPTING, CallState.CONNECTING,
                CallState.ACTIVE, CallState.DECLINED)) {
            toPresentation.emit(idle.at(state))
        }
        // ACCEPTING still shows as ringing, DECLINED shows as ended, and only the first
        // presentation is incoming.
        assertEquals(
            listOf(Stage.RINGING, Stage.RINGING, Stage.CONNECTING, Stage.ACTIVE, Stage.ENDED) to
                listOf(Direction.INCOMING) + List(4) { Direction.OUTGOING },
            shown.map { it.stage } to shown.map { it.direction },
        )
        // The fourth value is true because the call flag set in idle carries through to the
        // presentation.
        assertEquals(AndroidCallPresentation(Stage.ACTIVE, Direction.OUTGOING, "Ada", true), shown[3])

        // The system call follows only the stage of each presentation.
        val stages = mutableListOf<Any?>()
        // Feeding the presentations back in shows that this mapping keeps only each stage, in
        // order.
        val toStage = CallStageMapper(FlowCollector { stages += it }, 1)
        shown.forEach { toStage.emit(it) }
        assertEquals(shown.map { it.stage }, stages)
    }
}
