/*
 * Toggles hold, then sets the connection on hold as INACTIVE; each stage's failure goes to
 * handleError separately.
 */
package telecom.connection

internal suspend fun AccountApiClient.holdCoroutine() {
    try {
        holdToggle()
    } catch (ex: Exception) {
        handleError(ex)
    }
    try {
        setOnHold()
        setState(ConnectionState.INACTIVE)
    } catch (ex: Exception) {
        this.handleError(ex)
    }
}
