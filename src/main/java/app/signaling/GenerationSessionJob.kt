/*
 * Finds the slot for a generation and awaits its remote result, throwing IllegalStateException
 * when the generation is stale.
 */
package app.signaling

import kotlinx.coroutines.CoroutineScope

internal class GenerationSessionJob(
    private val session: NativeSignalSession,
    private val generation: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val slot = session.findGeneration(generation)
            ?: error("stale browser/native generation")
        return slot.remoteResult.await()
    }
}
