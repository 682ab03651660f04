/*
 * Toggles activation, then marks the connection ACTIVE; a failure in either stage goes to
 * handleError and does not stop the other stage.
 */
package telecom.connection

internal suspend fun AccountApiClient.activateCoroutine() {
    try {
        activateToggle()
    } catch (ex: Exception) {
        this.handleError(ex)
    }
    try {
        setActive()
        setState(ConnectionState.ACTIVE)
    } catch (ex: Exception) {
        this.handleError(ex)
    }
}
