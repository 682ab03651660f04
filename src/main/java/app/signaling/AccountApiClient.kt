package app.signaling

import app.browser.PreparedReconnect
import app.browser.TextDeliveryChannel
import app.transport.SignalFrame

/**
 * The signal session under a reconnect (NativeSessionAdapter over NativeSignalSession), which
 * GuardedSignalingSession wraps: its own steps, and the channel steps the guard calls handing on
 * to them.
 */
interface AccountApiClient : TextDeliveryChannel {
    suspend fun acceptOffer(offer: ByteArray): PreparedNativeSession

    suspend fun createOffer(): PreparedNativeSession

    /** Confirms the transcript of generation [id]; true once sent. */
    fun isActive(id: Long): Boolean

    /** Applies the browser's answer [data] to generation [id]. */
    suspend fun send(id: Long, data: ByteArray)

    suspend fun awaitConnected(id: Long)

    fun poll(id: Long): SignalFrame?

    override suspend fun prepare(routeId: ByteArray) =
        acceptOffer(routeId).let { PreparedReconnect(it.generation, it.payloadBytes) }

    /**
     * prepare accepts routeId as the offer, and prepareNext makes a fresh offer. Both carry the
     * generation and payload on as a PreparedReconnect.
     */
    override suspend fun prepareNext() = createOffer().let { PreparedReconnect(it.generation, it.payloadBytes) }

    /**
     * canSend's argument is passed on as a generation id, not a byte count.
     */
    override fun canSend(bytes: Long) = isActive(bytes)

    override suspend fun reconnect(clientGeneration: Long, routeId: ByteArray) = send(clientGeneration, routeId)

    /**
     * handleIncoming and subscribe reach the same generation's awaitConnected and poll.
     */
    override suspend fun handleIncoming(clientGeneration: Long) = awaitConnected(clientGeneration)

    override fun subscribe(clientGeneration: Long) = poll(clientGeneration)
}
