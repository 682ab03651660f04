package app.ui.pointer

import app.ui.pointer.l_2

/**
 * Suspending Call Continuation
 * Implements: Runs the timed wait with a zero timeout, yielding null when it times out
 */
suspend fun PointerInputScopeImpl.awaitWithTimeoutSafely(
): Any? = try {
    this.awaitWithTimeout(
        timeMillis = 0L,
        block = null
    )
} catch (e: l_2) {
    // Only an l_2 timeout becomes null; any other exception still propagates.
    null
}
