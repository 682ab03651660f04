package telecom.connection

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Waits up to 5 seconds for the dialing/ringing state, then activates the connection.
 * On timeout the connection is left as is and the flag in [resultHolder] is set.
 */
internal suspend fun AccountApiClient.delayedActivationCoroutine(resultHolder: Ref.BooleanRef) {
    try {
        // The 5,000 ms limit covers only the wait, not the activation after it.
        withTimeout(5_000L) {
            logDialingStateCoroutine()
        }
        setActive()
        setState(ConnectionState.ACTIVE)
    } catch (_: TimeoutCancellationException) {
        resultHolder.element = true
    }
}
