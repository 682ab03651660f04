/*
 * Implements AccountApiClient by passing each call to a NativeSignalSession. Created and accepted
 * offers come back as PreparedNativeSession holding a copy of the blob's bytes, so callers never
 * share that array. Polled messages are repacked as SignalFrame, or null when none is waiting, and
 * awaitConnected waits on the session's route for the id.
 */
package app.signaling

import app.signaling.PreparedNativeSession
import app.transport.SignalFrame

internal class NativeSessionAdapter(
    private val session: NativeSignalSession,
) : AccountApiClient {

    override suspend fun acceptOffer(offer: ByteArray): PreparedNativeSession {
        val blob = session.acceptOffer(offer)
        return PreparedNativeSession(blob.id, blob.bytes.copyOf())
    }

    override fun isActive(id: Long): Boolean {
        return session.isActive(id)
    }

    override fun close() {
        session.close()
    }

    override suspend fun send(id: Long, data: ByteArray) {
        session.send(id, data)
    }

    override suspend fun awaitConnected(id: Long) {
        session.awaitRoute(id)
    }

    override suspend fun createOffer(): PreparedNativeSession {
        val blob = session.createOffer()
        return PreparedNativeSession(blob.id, blob.bytes.copyOf())
    }

    override fun poll(id: Long): SignalFrame? {
        val message = session.takeMessage(id) ?: return null
        return SignalFrame(message.payload, message.isLast, message.isBinary)
    }
}
