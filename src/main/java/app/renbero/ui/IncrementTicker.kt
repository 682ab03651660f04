/*
 * Once a second, passes ChatLoader.setCounter the counter's current value plus one, until
 * cancelled.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

private suspend fun incrementTicker(counterStore: MutableIntState) {
    while (true) {
        delay(1_000)
        ChatLoader.setCounter(counterStore, counterStore.intValue + 1)
    }
}
