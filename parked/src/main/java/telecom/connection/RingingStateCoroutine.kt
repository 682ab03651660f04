package telecom.connection

/**
 * Publishes the initial dialing or ringing state, then stores and sends the video call type.
 */
internal suspend fun CallController.ringingStateCoroutine() {
    // Type 2 starts as dialing; any other type starts as ringing.
    val state = if (details.type == 2) ConnectionState.DIALING else ConnectionState.RINGING
    stateSetter.emit(state)
    // Mode 2 gives call type 2; every other mode gives 1.
    videoCallType = if (details.mode != 2) 1 else 2
    videoStateFlow.channel.trySend(videoCallType)
}
