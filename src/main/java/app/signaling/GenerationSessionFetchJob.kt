/*
 * Finds the slot for a generation and awaits its local result, throwing IllegalStateException when
 * that generation is no longer known.
 */
package app.signaling

import kotlinx.coroutines.CoroutineScope

internal class GenerationSessionFetchJob(
    private val session: NativeSignalSession,
    private val generation: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val slot = session.findGeneration(generation)
            ?: error("stale browser/native generation")
        return slot.localResult.await()
    }
}
