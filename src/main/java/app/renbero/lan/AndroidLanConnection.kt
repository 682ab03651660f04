/*
 * Opens an authenticated, encrypted TCP link between two LAN peers: a plain HELLO exchange that
 * announces peer ids, then a three-message Noise XX handshake, then NOISE_DATA frames sealed with
 * the cipher states from the handshake split. connect dials out as initiator and accept wraps an
 * already accepted socket as responder; both run establish. establish checks that each announced
 * peer id equals the id NoiseCrypto.peerIdFromStatic computes from the remote static key. After
 * setup, send and receive each hold their own lock, and pairingSas turns the handshake hash into a
 * six-digit code for both users to compare.
 */
package app.renbero.lan

import app.renbero.crypto.noise.CipherState
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseRole
import app.renbero.crypto.noise.NoiseXXHandshake
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import org.bouncycastle.crypto.InvalidCipherTextException

class AndroidLanConnection private constructor(
    private val socket: Socket,
    private val input: DataInputStream,
    private val output: DataOutputStream,
    val localPeerId: ByteArray,
    val remotePeerId: ByteArray,
    val remoteNoisePublicKey: ByteArray,
    val remoteFingerprint: String,
    val pairingSas: String,
    val pairingTranscriptHash: ByteArray,
    private val sendCipher: CipherState,
    private val receiveCipher: CipherState,
) : Closeable {
    /**
     * Separate locks let one thread send while another blocks in receive. Each lock keeps the
     * nonce order of its cipher in step with the frame order on the wire.
     */
    private val sendLock = Any()
    private val receiveLock = Any()

    fun send(clear: ByteArray) {
        // An empty or oversized message throws IllegalArgumentException before the cipher is
        // touched, so a rejected call uses no nonce.
        require(clear.isNotEmpty() && clear.size <= MAX_CLEAR_BYTES)
        synchronized(sendLock) {
            val encrypted = sendCipher.encryptWithAd(ByteArray(0), clear)
            AndroidLanFrameCodec.write(
                output,
                AndroidLanFrame(AndroidLanFrameType.NOISE_DATA, localPeerId, encrypted),
            )
        }
    }

    @Throws(IOException::class, InvalidCipherTextException::class)
    fun receive(): ByteArray = synchronized(receiveLock) {
        // Blocks with no time limit, because establish resets the socket timeout to 0.
        val frame = AndroidLanFrameCodec.read(input)
        // A frame of another type, or from any peer id but the authenticated one, is rejected
        // before decryption with IllegalArgumentException.
        require(frame.type == AndroidLanFrameType.NOISE_DATA && frame.sourcePeerId.contentEquals(remotePeerId)) {
            "unexpected authenticated LAN frame"
        }
        // A bad tag throws InvalidCipherTextException. The decrypted size must then meet the same
        // bounds send enforces.
        receiveCipher.decryptWithAd(ByteArray(0), frame.payload).also {
            require(it.isNotEmpty() && it.size <= MAX_CLEAR_BYTES)
        }
    }

    /**
     * Key material is destroyed before the socket is closed. close takes neither lock.
     */
    override fun close() {
        sendCipher.destroy()
        receiveCipher.destroy()
        socket.close()
    }

    companion object {
        const val DEFAULT_PORT: Int = 44_555
        private const val MAX_CLEAR_BYTES: Int = 65_520

        @Throws(IOException::class, InvalidCipherTextException::class)
        fun connect(address: InetSocketAddress, identity: AndroidLanIdentity, timeoutMs: Int = 10_000): AndroidLanConnection {
            // Both the connect wait and the handshake reads are bounded by timeoutMs.
            val socket = Socket().apply {
                connect(address, timeoutMs)
                soTimeout = timeoutMs
            }
            return establish(socket, identity, NoiseRole.INITIATOR)
        }

        @Throws(IOException::class, InvalidCipherTextException::class)
        fun accept(socket: Socket, identity: AndroidLanIdentity, timeoutMs: Int = 10_000): AndroidLanConnection {
            // This timeout bounds only the handshake. establish clears it once setup succeeds.
            socket.soTimeout = timeoutMs
            return establish(socket, identity, NoiseRole.RESPONDER)
        }

        @Throws(IOException::class, InvalidCipherTextException::class)
        private fun establish(socket: Socket, identity: AndroidLanIdentity, role: NoiseRole): AndroidLanConnection {
            try {
                val input = DataInputStream(socket.getInputStream().buffered())
                val output = DataOutputStream(socket.getOutputStream().buffered())
                val ourHello = AndroidLanFrame(AndroidLanFrameType.HELLO, identity.peerId, ByteArray(0))
                // The two roles use opposite read/write orders, so neither side waits on the
                // other.
                val theirHello = if (role == NoiseRole.INITIATOR) {
                    AndroidLanFrameCodec.write(output, ourHello)
                    AndroidLanFrameCodec.read(input)
                } else {
                    AndroidLanFrameCodec.read(input).also { AndroidLanFrameCodec.write(output, ourHello) }
                }
                require(theirHello.type == AndroidLanFrameType.HELLO && theirHello.payload.isEmpty())
                // Stops a peer from handshaking with its own identity.
                require(!theirHello.sourcePeerId.contentEquals(identity.peerId)) {
                    "refusing a looped-back identity"
                }

                val noise = NoiseXXHandshake(role, identity.staticKeyPair)
                // In XX the initiator writes messages one and three and the responder writes
                // message two. Each incoming handshake frame must carry the peer id from that
                // side's HELLO.
                if (role == NoiseRole.INITIATOR) {
                    writeHandshake(output, identity.peerId, noise.writeMessage())
                    noise.readMessage(readHandshake(input, theirHello.sourcePeerId))
                    writeHandshake(output, identity.peerId, noise.writeMessage())
                } else {
                    noise.readMessage(readHandshake(input, theirHello.sourcePeerId))
                    writeHandshake(output, identity.peerId, noise.writeMessage())
                    noise.readMessage(readHandshake(input, theirHello.sourcePeerId))
                }
                // Once XX finishes, the remote static key should be known. A null here throws
                // instead.
                val remoteStatic = requireNotNull(noise.remoteStaticPublicKey())
                val derivedPeerId = NoiseCrypto.peerIdFromStatic(remoteStatic)
                // Binds the unauthenticated HELLO id to the key proven in the handshake.
                require(derivedPeerId.contentEquals(theirHello.sourcePeerId)) {
                    "LAN hello identity does not match Noise static key"
                }
                val split = noise.split()
                // The responder sends with the second cipher and receives with the first.
                val (sendCipher, receiveCipher) = if (role == NoiseRole.INITIATOR) {
                    split.first to split.second
                } else {
                    split.second to split.first
                }
                val transcriptHash = noise.handshakeHash()
                // 0 means no read timeout during the data phase.
                socket.soTimeout = 0
                return AndroidLanConnection(
                    socket = socket,
                    input = input,
                    output = output,
                    localPeerId = identity.peerId.copyOf(),
                    remotePeerId = derivedPeerId,
                    remoteNoisePublicKey = remoteStatic.copyOf(),
                    remoteFingerprint = NoiseCrypto.fingerprint(remoteStatic),
                    pairingSas = pairingSas(transcriptHash),
                    pairingTranscriptHash = transcriptHash.copyOf(),
                    sendCipher = sendCipher,
                    receiveCipher = receiveCipher,
                )
            } catch (error: Exception) {
                // Any failure, including a failed require, closes the socket, even one the caller
                // passed to accept. The error is then rethrown.
                socket.close()
                throw error
            }
        }

        private fun writeHandshake(output: DataOutputStream, peerId: ByteArray, message: ByteArray) {
            // The same 256-byte cap is checked on both write and read.
            require(message.size <= 256)
            AndroidLanFrameCodec.write(output, AndroidLanFrame(AndroidLanFrameType.NOISE_HANDSHAKE, peerId, message))
        }

        @Throws(IOException::class)
        private fun readHandshake(input: DataInputStream, expectedPeerId: ByteArray): ByteArray {
            val frame = AndroidLanFrameCodec.read(input)
            require(frame.type == AndroidLanFrameType.NOISE_HANDSHAKE && frame.sourcePeerId.contentEquals(expectedPeerId))
            require(frame.payload.size <= 256)
            return frame.payload
        }

        // Six-digit short authentication string from the first three transcript-hash bytes.
        internal fun pairingSas(transcriptHash: ByteArray): String {
            require(transcriptHash.size == 32)
            // Big-endian 24-bit value. For example, bytes 01 02 03 give 66051, shown as "066051".
            val value = ((transcriptHash[0].toInt() and 0xFF) shl 16) or
                ((transcriptHash[1].toInt() and 0xFF) shl 8) or
                (transcriptHash[2].toInt() and 0xFF)
            // Values above 999999 wrap. For example, FF FF FF gives 16777215, which becomes
            // "777215".
            return (value % 1_000_000).toString().padStart(6, '0')
        }
    }
}
