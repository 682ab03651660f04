/*
 * Every second, sets secondsState to the whole seconds since startedAtMs (2500 ms elapsed gives
 * 2). It stops once startedAtMs is zero or less.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableIntState
import app.call.CallUiState
import kotlinx.coroutines.delay

internal suspend fun countdownJob(timestampHolder: CallUiState, secondsState: MutableIntState) {
    while (true) {
        val startedAt = timestampHolder.startedAtMs
        if (startedAt <= 0L) return
        secondsState.intValue = ((System.currentTimeMillis() - startedAt) / 1000).toInt().coerceAtLeast(0)
        delay(1_000)
    }
}
