/*
 * Disconnects with cause code 2 and always marks the connection disconnected, even if the handler
 * throws.
 */
package telecom.connection

import android.telecom.DisconnectCause

internal suspend fun AccountApiClient.disconnectCoroutine() {
    // Read before the handler runs, so the finally block completes this same instance.
    val localCompletion = completion
    try {
        disconnectHandler(DisconnectCause(2))
    } finally {
        markDisconnected(DisconnectCause(2))
        localCompletion.complete(Unit)
    }
}
