/*
 * Raises counterStore by one after each second until the coroutine is cancelled.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

private suspend fun secondTicker(counterStore: MutableIntState) {
    while (true) {
        delay(1_000)
        counterStore.intValue++
    }
}
