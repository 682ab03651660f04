/*
 * Drains the source to its end. For each element it clears the signalled flag, and it advances the
 * animation whenever the animation's shared change list is non-empty. The source is cancelled both
 * after normal completion and on failure.
 */
package app.renbero.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class ChannelDrainer(
    private val source: FlowSource
) {
    suspend fun CoroutineScope.drain()
    {
        var cause: CancellationException? = null
        try
        {
            for (x in source)
            {
                FieldSpec.signalled.set(false)

                var f_set = false;
                synchronized(FlameThreeAnimation.lock)
                {
                    val f = FlameThreeAnimation.globalState.changes
                    if (f != null)
                    {
                        if (f.isNotEmpty()) f_set = true;
                    }
                }

                if (f_set) FlameThreeAnimation.advance()
            }
        }
        catch (e : Throwable)
        {
            // A failure that is not a cancellation is wrapped, so the source receives a
            // CancellationException carrying it, while the original error is still rethrown.
            cause = e as? CancellationException
            if (cause == null)
            {
                cause = CancellationException("Channel was consumed, consumer had failed").apply {
                    initCause(e)
                }
            }

            source.cancel(cause)
            throw e
        }

        source.cancel(null)
    }
}
