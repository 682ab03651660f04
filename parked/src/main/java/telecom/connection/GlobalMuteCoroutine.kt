/*
 * Emits GLOBAL_MUTED or GLOBAL_UNMUTE on stateSetter, chosen by muted.
 */
package telecom.connection

internal suspend fun AccountApiClient.globalMuteCoroutine(muted: Boolean) {
    if (muted) stateSetter.emit(ConnectionState.GLOBAL_MUTED) else stateSetter.emit(ConnectionState.GLOBAL_UNMUTE)
}
