/*
 * Forwards a named connection event, using an empty Bundle when extras is null.
 */
package telecom.connection

import android.os.Bundle

internal suspend fun AccountApiClient.connectionEventCoroutine(eventName: String, extras: Bundle?) {
    connectionEvents.sendEvent(eventName, extras ?: Bundle.EMPTY)
}
