/*
 * Maps vt to a stored video state, publishes and releases it, then prepares and applies vt; each
 * stage's failure goes to handleError separately.
 */
package telecom.connection

import video.mapVideoState

internal suspend fun AccountApiClient.videoStateCoroutine(vt: Int) {
    try {
        this.videoStateValue = mapVideoState(vt)
        this.stateHolder.channel.trySend(videoStateValue)
        this.releaseCoroutine(videoStateValue)
    } catch (ex: Exception) {
        this.handleError(ex)
    }
    try {
        this.prepare()
        // Receives the raw vt, not the mapped videoStateValue.
        this.setVideoState(vt)
    } catch (ex: Exception) {
        this.handleError(ex)
    }
}
