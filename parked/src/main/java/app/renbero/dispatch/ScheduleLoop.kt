/*
 * Runs forever, sending scheduled conversation messages once they are due and then sleeping until
 * the next one. Each pass takes a snapshot of due messages under the store's lock, sends them
 * outside the lock, and deletes only those the dispatcher accepted. The sleep length comes from
 * the first entry of the schedule repository. The sleep can be cut short by AwaitSignalJob.
 */
package app.renbero.dispatch

import app.renbero.RenbeRoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class ScheduleLoop(
    private val app: RenbeRoApp
) {

    suspend fun CoroutineScope.run() {
        while (true) {
            val nowMs = System.currentTimeMillis()
            val dispatcher = app.conversationScheduleDispatcher
            require(nowMs >= 0L)

            // Process due scheduled messages (batched, max 50 at a time)
            val store = dispatcher.store
            // Copy the oldest 50 due messages while holding the lock, so the sends run unlocked;
            // any extra ones wait for a later pass.
            val dueMessages = synchronized(store) {
                require(nowMs >= 0L)
                store.messages.values
                    .filter { it.sendAtMs <= nowMs }
                    .sortedBy { it.sendAtMs }
                    .take(50)
            }

            for (message in dueMessages) {
                // Turns the hex id into bytes, two characters per byte ("0aff" gives 10, -1); a
                // non-hex character throws out of run.
                val messageIdBytes = message.messageIdHex
                    .chunked(2)
                    .map { it.toInt(16).toByte() }
                    .toByteArray()

                val enqueued = dispatcher.send(
                    message.peerHex,
                    message.text,
                    messageIdBytes
                )

                // A rejected send leaves the message stored, so a later pass tries it again.
                if (enqueued) {
                    synchronized(dispatcher.store) {
                        dispatcher.store.remove(message.messageIdHex)
                    }
                }
            }

            // Calculate next wakeup time
            val nextWakeupMs = app.scheduleRepository()
                .all()
                .firstOrNull()
                ?.sendAtMs

            if (nextWakeupMs == null) {
                // Nothing scheduled: wait for a wakeup signal
                app.conversationScheduleWakeup.b()
            } else {
                // Calculate delay until next wakeup
                val delayMs = when {
                    // Worked example at now=1000: next=500 gives 2000, next=100000 gives 60000,
                    // next=1500 gives 500.
                    nextWakeupMs <= nowMs -> TIGHT_POLL_MS
                    nextWakeupMs - nowMs > MAX_SLEEP_GAP_MS -> MAX_SLEEP_GAP_MS
                    else -> (nextWakeupMs - nowMs).coerceAtLeast(1L)
                }

                // Sleep until then, or until a wakeup signal arrives earlier
                withTimeoutOrNull(delayMs) {
                    // A timeout yields null and the loop starts again; a signal ends the wait
                    // early.
                    with(AwaitSignalJob(app)) { run() }
                }
            }
        }
    }

    companion object {
        private const val MAX_SLEEP_GAP_MS = 60_000L
        private const val TIGHT_POLL_MS = 2_000L
    }
}
