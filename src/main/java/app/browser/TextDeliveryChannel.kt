package app.browser

import app.transport.SignalFrame
import java.io.Closeable

/**
 * One reconnect session with a known browser, as the reconnect side drives it: take the browser's
 * offer ([prepare]) or make one ([prepareNext]), apply its answer ([reconnect]), wait for the data
 * channel ([handleIncoming]), confirm the transcript ([canSend]) and read the session's state
 * ([subscribe]). (`parked/.../app/browser/TextDeliveryChannel.java` is this interface's compiled
 * form, its members under other names.)
 */
interface TextDeliveryChannel : Closeable {
    suspend fun prepare(routeId: ByteArray): PreparedReconnect

    fun canSend(bytes: Long): Boolean

    suspend fun reconnect(clientGeneration: Long, routeId: ByteArray)

    suspend fun handleIncoming(clientGeneration: Long)

    suspend fun prepareNext(): PreparedReconnect

    fun subscribe(clientGeneration: Long): SignalFrame?

    override fun close()
}
