/*
 * Sets up an encrypted LAN link over a TCP socket. First both sides swap plain HELLO frames
 * carrying their peer ids, then they run a three-message Noise XX handshake framed as
 * NOISE_HANDSHAKE messages. The remote static key must derive to the peer id announced in HELLO,
 * and the split cipher pair is oriented so each side's send matches the other's receive. The
 * result carries a six-digit safety code taken from the handshake hash.
 */
package app.renbero.lan2

import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseRole
import app.renbero.crypto.noise.NoiseXXHandshake
import app.renbero.lan.AndroidLanFrameType
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket

object LanHandshake {
    fun connect(address: InetSocketAddress, identity: LocalIdentity): EncryptedLanConnection {
        val socket = Socket()
        // Connecting and every read during setup wait at most ten seconds; handshake clears the
        // read timeout once it finishes.
        socket.connect(address, 10_000)

        socket.soTimeout = 10_000
        return handshake(socket, identity, NoiseRole.INITIATOR)
    }

    fun handshake(socket: Socket, identity: LocalIdentity, role: NoiseRole): EncryptedLanConnection {
        try {
            val input = DataInputStream(socket.getInputStream().buffered())
            val output = DataOutputStream(socket.getOutputStream().buffered())
            val hello = AndroidLanFrame(AndroidLanFrameType.HELLO, identity.peerId, ByteArray(0))
            // The initiator writes first and the responder writes only after reading, so the two
            // sides never both block on a read.
            val remoteHello = if (role == NoiseRole.INITIATOR) {
                LanFrameCodec.writeFrame(output, hello)
                LanFrameCodec.readFrame(input)
            } else {
                LanFrameCodec.readFrame(input).also { LanFrameCodec.writeFrame(output, hello) }
            }
            val remoteId = remoteHello.sourcePeerId
            require(remoteHello.type == AndroidLanFrameType.HELLO && remoteHello.payload.isEmpty())
            // A peer announcing our own id is rejected, which catches a connection made back to
            // ourselves.
            require(!remoteId.contentEquals(identity.peerId)) { "refusing a looped-back identity" }

            val noise = NoiseXXHandshake(role, identity.noiseKeyPair)
            // The initiator writes messages one and three and reads two; the responder mirrors
            // this order.
            if (role == NoiseRole.INITIATOR) {
                writeHandshakeMessage(output, identity.peerId, noise.writeMessage())
                noise.readMessage(readHandshakeMessage(input, remoteId))
                writeHandshakeMessage(output, identity.peerId, noise.writeMessage())
            } else {
                noise.readMessage(readHandshakeMessage(input, remoteId))
                writeHandshakeMessage(output, identity.peerId, noise.writeMessage())
                noise.readMessage(readHandshakeMessage(input, remoteId))
            }

            val remoteStatic = requireNotNull(noise.remoteStaticPublicKey())
            val remoteDerivedPeerId = NoiseCrypto.peerIdFromStatic(remoteStatic)
            require(remoteDerivedPeerId.contentEquals(remoteId)) { "LAN hello identity does not match Noise static key" }
            // split yields a pair; the initiator sends with the first cipher and the responder
            // with the second.
            val (send, receive) = noise.split().let {
                if (role == NoiseRole.INITIATOR) it.first to it.second else it.second to it.first
            }
            val handshakeHash = noise.handshakeHash()
            socket.keepAlive = true
            socket.soTimeout = 0
            NoiseCrypto.fingerprint(remoteStatic)
            return EncryptedLanConnection(
                socket = socket,
                input = input,
                output = output,
                localPeerId = identity.peerId.copyOf(),
                remotePeerId = remoteDerivedPeerId,
                remoteStaticKey = remoteStatic.copyOf(),
                safetyCode = safetyCode(handshakeHash),
                handshakeHash = handshakeHash.copyOf(),
                localInterfaceName = NetworkInterface.getByInetAddress(socket.localAddress)?.name,
                isInitiator = role == NoiseRole.INITIATOR,
                sendCipher = send,
                receiveCipher = receive,
            )
        } catch (failure: Exception) {
            // Any Exception closes the socket before being rethrown, so a failed handshake does
            // not leave the socket open.
            socket.close()
            throw failure
        }
    }

    // Six-digit code from the first three bytes of the handshake hash, read big-endian.
    fun safetyCode(hash: ByteArray): String {
        require(hash.size == 32)
        val value = ((hash[0].toInt() and 0xff) shl 16) or
            ((hash[1].toInt() and 0xff) shl 8) or
            (hash[2].toInt() and 0xff)
        // Example: bytes 01 02 03 give 66051, shown as "066051"; the modulo folds values up to
        // 16777215 into six digits.
        return (value % 1_000_000).toString().padStart(6, '0')
    }

    fun readHandshakeMessage(input: DataInputStream, expectedSender: ByteArray): ByteArray {
        val frame = LanFrameCodec.readFrame(input)
        require(frame.type == AndroidLanFrameType.NOISE_HANDSHAKE && frame.sourcePeerId.contentEquals(expectedSender))
        // Handshake payloads are capped at 256 bytes both when read here and when written below.
        require(frame.payload.size <= 256)
        return frame.payload
    }

    fun writeHandshakeMessage(
        output: DataOutputStream,
        sourcePeerId: ByteArray,
        payload: ByteArray,
    )
    {
        require(payload.size <= 256);
        LanFrameCodec.writeFrame(output, AndroidLanFrame(
            AndroidLanFrameType.NOISE_HANDSHAKE,
            sourcePeerId,
            payload))
    }
}
