/*
 * While a recording runs, ticks every 200 ms to increment elapsedCounter, and stops the recorder
 * once elapsed time reaches the 60-second cap.
 */
package app.renbero.ui

import kotlinx.coroutines.delay
import app.renbero.media.VoiceRecordingStage
import app.renbero.speech.VoiceRecordingSession
import app.renbero.trust.CounterState

internal suspend fun voiceRecordingTimer(
    stage: VoiceRecordingStage,
    recorder: VoiceRecordingSession,
    elapsedCounter: CounterState,
) {

    // Both the caller's stage and the recorder's own stage must be RECORDING, or nothing starts.
    if (stage != VoiceRecordingStage.RECORDING || recorder.stage != VoiceRecordingStage.RECORDING) return

    delay(200)

    while (true) {

        elapsedCounter.value++

        val elapsed = synchronized(recorder) { recorder.elapsedMillis().coerceIn(0L, 60_000L) }

        if (elapsed >= 60_000L) {

            recorder.stop()

            elapsedCounter.value++
        }

        if (recorder.stage != VoiceRecordingStage.RECORDING) break

        delay(200)
    }
}
