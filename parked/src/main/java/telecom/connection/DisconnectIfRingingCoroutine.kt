/*
 * Ends a ringing connection with cause code 6 and always releases whoever awaits completion, even
 * when not ringing.
 */
package telecom.connection

import android.telecom.Connection
import android.telecom.DisconnectCause

internal suspend fun AccountApiClient.disconnectIfRingingCoroutine() {
    val localCompletion = completion
    try {
        if (getState() == Connection.STATE_RINGING) {
            disconnectHandler(DisconnectCause(6))
        }
    } finally {
        // Runs even if disconnectHandler throws, so waiters on completion are never left
        // suspended.
        markDisconnected(DisconnectCause(6))
        localCompletion.complete(Unit)
    }
}
