/*
 * Runs one authenticated LAN peer session over an AndroidLanConnection. start sends a signed proof
 * of the local signing key and spawns a daemon thread that decodes every received application
 * frame. The peer's identity frame pins its signing key. Signed pairing confirmations from both
 * sides then switch the session to authenticated, the local one coming from confirmPairing after
 * the entered SAS matches. Only then are chat, file and Circle frames accepted and sendText and
 * sendCircle allowed, and activation attaches a direct file route that close detaches; any
 * rejected frame throws out of the receive loop, which ends the session and reports through
 * onClosed.
 */
package app.renbero.lan

import app.renbero.file.FileTransferManager
import app.renbero.shared.lan.LanApplicationCodec
import app.renbero.shared.lan.LanApplicationMessage
import app.renbero.shared.lan.LanChatCodec
import app.renbero.shared.lan.LanChatMessage
import app.renbero.shared.lan.lanChatLogicalMessageId
import java.io.Closeable
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * The Boolean callbacks act as gates: onIncomingText and onIncomingCircle must return true before
 * an ack is sent, onAuthenticatedPeer returning false tears the session down, and the consent
 * lambdas are checked on every incoming chat or file frame and every outgoing file send.
 */
internal class AndroidLanFileSession(
    private val connection: AndroidLanConnection,
    private val identity: AndroidLanIdentity,
    private val transfers: FileTransferManager,
    private val onIncomingText:
        (contactId: String, messageId: String, timestampMs: Long, plaintext: String) -> Boolean,
    private val onChatAck: (contactId: String, messageId: String) -> Unit,
    private val onIncomingCircle:
        (contactId: String, signingPublicKey: ByteArray,
         remoteNoisePublicKey: ByteArray, authenticatedEncoded: ByteArray) -> Boolean,
    private val hasChatConsent: (contactId: String) -> Boolean,
    private val hasFilesConsent: (contactId: String) -> Boolean,
    private val onAuthenticatedPeer:
        (contactId: String, signingPublicKey: ByteArray, remoteNoisePublicKey: ByteArray) -> Boolean,
    private val onAuthenticated: (AndroidLanFileSession) -> Unit,
    private val onClosed: (AndroidLanFileSession, Exception?) -> Unit,
) : Closeable {
    /**
     * Set when activation attaches the direct file route; close uses it to detach exactly that
     * route.
     */
    @Volatile private var directRouteToken: Long? = null
    /**
     * Pinned by the first valid identity frame and null until then, so file, Circle and
     * pairing-confirmation frames that arrive earlier are rejected.
     */
    @Volatile private var remoteSigningPublicKey: ByteArray? = null
    private val started = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)
    /**
     * The session becomes authenticated only once both confirmations are set; authenticated is
     * also a once-only latch so activation runs a single time.
     */
    private val localConfirmed = AtomicBoolean(false)
    private val remoteConfirmed = AtomicBoolean(false)
    private val authenticated = AtomicBoolean(false)
    val peerIdHex: String = connection.remotePeerId.toLanHex()
    val pairingSas: String
        get() = connection.pairingSas
    val isAuthenticated: Boolean
        get() = authenticated.get()

    fun start() {
        // A second call neither resends identity nor starts another reader thread.
        if (!started.compareAndSet(false, true)) return
        val proof = identityProofInput(
            sender = identity.peerId,
            receiver = connection.remotePeerId,
            signingPublic = identity.signingPublicKey,
        )
        // The proof binds the signing key to this ordered sender and receiver pair, so the peer
        // verifies it with the two ids swapped.
        connection.send(LanApplicationCodec.identity(identity.signingPublicKey, identity.sign(proof)))
        thread(name = "renbero-android-lan-file-${peerIdHex.take(8)}", isDaemon = true) {
            try {
                // Frames are handled strictly in arrival order on this thread, and any handler
                // exception ends the loop.
                while (!closed.get()) handleApplication(connection.receive())
            } catch (error: Exception) {
                // Errors after close come from the connection being shut down and are not
                // reported.
                if (!closed.get()) onClosed(this, error)
            }
        }
    }

    fun confirmPairing(enteredSas: String = connection.pairingSas): Boolean {
        // Returns false on a mismatched SAS, before start or after close; a repeat call after a
        // successful send only rechecks activation and returns true.
        if (!started.get() || closed.get() || enteredSas != connection.pairingSas) return false
        if (localConfirmed.compareAndSet(false, true)) {
            val proof = pairingConfirmationInput(
                sender = connection.localPeerId,
                receiver = connection.remotePeerId,
                transcript = connection.pairingTranscriptHash,
            )
            try {
                connection.send(
                    LanApplicationCodec.pairingConfirmation(
                        connection.pairingTranscriptHash,
                        identity.sign(proof),
                    ),
                )
            } catch (_: Exception) {
                // Clearing the flag lets the user retry confirmation after a failed send.
                localConfirmed.set(false)
                return false
            }
        }
        // The remote confirmation may already have arrived on the reader thread, so activation is
        // also attempted from here.
        activateIfMutual()
        return true
    }

    fun sendText(messageId: ByteArray, timestampMs: Long, text: String): Boolean {
        if (!started.get() || closed.get() || !authenticated.get()) return false
        val unsigned = LanChatMessage.Text(
            messageId = messageId,
            senderPeerId = identity.peerId,
            recipientPeerId = connection.remotePeerId,
            timestampMs = timestampMs,
            text = text,
            signature = ByteArray(0),
        )
        // Signs the encoding of the message with an empty signature, the same form handleChat
        // rebuilds before verifying.
        val signed = unsigned.copy(signature = identity.sign(LanChatCodec.encodeForSigning(unsigned)))
        // Send failures become false rather than exceptions, leaving retries to the caller.
        return runCatching {
            connection.send(LanApplicationCodec.chat(LanChatCodec.encode(signed)))
            true
        }.getOrDefault(false)
    }

    fun sendCircle(encoded: ByteArray): Boolean {
        if (!started.get() || closed.get() || !authenticated.get()) return false
        return runCatching { connection.send(LanApplicationCodec.circle(encoded)); true }.getOrDefault(false)
    }

    private fun handleApplication(raw: ByteArray) {
        // An undecodable frame throws, which ends the receive loop.
        when (val message = LanApplicationCodec.decode(raw)
            ?: throw IllegalStateException("invalid authenticated LAN application frame")) {
            is LanApplicationMessage.Identity -> handleIdentity(message)
            is LanApplicationMessage.PairingConfirmation -> handlePairingConfirmation(message)
            is LanApplicationMessage.FileProtocol -> {
                val publicKey = remoteSigningPublicKey
                    ?: throw IllegalArgumentException("file arrived before identity proof")
                require(authenticated.get()) { "file arrived before mutual SAS confirmation" }
                // Consent is rechecked per frame, so after files consent is revoked the next
                // incoming file frame ends the session.
                require(hasFilesConsent(peerIdHex)) { "file arrived without an active files consent grant" }
                transfers.receiveDirect(peerIdHex, publicKey, message.encoded)
            }
            is LanApplicationMessage.ChatProtocol -> {
                require(authenticated.get()) { "chat arrived before mutual SAS confirmation" }
                require(hasChatConsent(peerIdHex)) { "chat arrived without an active chat consent grant" }
                // A chat payload that fails to decode throws through requireNotNull.
                handleChat(requireNotNull(LanChatCodec.decode(message.encoded)))
            }
            is LanApplicationMessage.CircleProtocol -> {
                val publicKey = remoteSigningPublicKey
                    ?: throw IllegalArgumentException("Circle object arrived before identity proof")
                require(authenticated.get()) { "Circle object arrived before mutual SAS confirmation" }
                // The callback gets copies, so it cannot alter the pinned key, the connection's
                // Noise key or the frame bytes.
                val recorded = onIncomingCircle(
                    peerIdHex,
                    publicKey.copyOf(),
                    connection.remoteNoisePublicKey.copyOf(),
                    message.encoded.copyOf(),
                )
                // A refused Circle object throws before the ack, so the sender gets no
                // acknowledgement and the session ends.
                require(recorded) { "Circle object was not accepted" }
                // Circle objects are acknowledged by the first 16 bytes of their SHA-256 digest.
                sendAck(MessageDigest.getInstance("SHA-256").digest(message.encoded).copyOf(16))
            }
        }
    }

    private fun handleChat(message: LanChatMessage) {
        // Both ids must match the Noise-authenticated endpoints, so a message from or meant for
        // another peer is rejected.
        require(message.senderPeerId.contentEquals(connection.remotePeerId)) { "LAN chat sender does not match Noise peer" }
        require(message.recipientPeerId.contentEquals(connection.localPeerId)) { "LAN chat recipient does not match local peer" }
        val now = System.currentTimeMillis()
        // With now = 1,000,000,000,000 ms, timestamps from 997,408,000,000 through
        // 1,000,000,300,000 pass; anything outside throws and ends the session.
        require(message.timestampMs <= now + MAX_FUTURE_SKEW_MS && message.timestampMs >= now - MAX_CHAT_AGE_MS)
        // The signature covers the message with an empty signature field.
        val signingRecord = when (message) {
            is LanChatMessage.Text -> message.copy(signature = ByteArray(0))
            is LanChatMessage.Ack -> message.copy(signature = ByteArray(0))
        }
        // Chat is handled only after authentication, which itself required the pinned key, so the
        // key is present here.
        val signingPublicKey = requireNotNull(remoteSigningPublicKey)
        require(identity.verify(signingPublicKey, LanChatCodec.encodeForSigning(signingRecord), message.signature)) {
            "invalid LAN chat signature"
        }
        when (message) {
            is LanChatMessage.Text -> {
                // The text is reported under the logical id when lanChatLogicalMessageId yields
                // one, while the ack below echoes the raw wire id.
                val messageHex = (lanChatLogicalMessageId(message.messageId) ?: message.messageId).toLanHex()
                val committed = onIncomingText(peerIdHex, messageHex, message.timestampMs, message.text)
                // If the text is not committed, the throw skips the ack, so the sender never sees
                // it as delivered.
                require(committed) { "authenticated LAN text was not durably committed" }
                sendAck(message.messageId)
            }
            is LanChatMessage.Ack -> {
                // The acknowledged id is passed as raw hex with no logical-id mapping.
                onChatAck(peerIdHex, message.messageId.toLanHex())
            }
        }
    }

    /**
     * Also used for Circle acks, whose id is a digest prefix rather than a chat message id; send
     * errors propagate to the caller.
     */
    private fun sendAck(messageId: ByteArray) {
        val unsigned = LanChatMessage.Ack(
            messageId = messageId,
            senderPeerId = identity.peerId,
            recipientPeerId = connection.remotePeerId,
            timestampMs = System.currentTimeMillis(),
            signature = ByteArray(0),
        )
        val signed = unsigned.copy(signature = identity.sign(LanChatCodec.encodeForSigning(unsigned)))
        connection.send(LanApplicationCodec.chat(LanChatCodec.encode(signed)))
    }

    /**
     * Verifies the proof with sender and receiver swapped relative to start, so a proof made for
     * another pair of peers fails.
     */
    private fun handleIdentity(message: LanApplicationMessage.Identity) {
        val proof = identityProofInput(
            sender = connection.remotePeerId,
            receiver = connection.localPeerId,
            signingPublic = message.signingPublicKey,
        )
        require(identity.verify(message.signingPublicKey, proof, message.proof)) { "invalid LAN signing-key proof" }
        val expected = remoteSigningPublicKey
        // A repeated identity frame is accepted only with the same key; a different key ends the
        // session.
        require(expected == null || expected.contentEquals(message.signingPublicKey)) { "LAN signing identity changed" }
        // A copy is stored, so later changes to the decoded frame's array cannot alter the pinned
        // key.
        remoteSigningPublicKey = message.signingPublicKey.copyOf()
    }

    private fun handlePairingConfirmation(message: LanApplicationMessage.PairingConfirmation) {
        // Both sides must have derived the same pairing transcript hash; a mismatch throws before
        // the signature is checked.
        require(message.transcriptSha256.contentEquals(connection.pairingTranscriptHash)) { "LAN pairing confirmation transcript mismatch" }
        val signingPublicKey = requireNotNull(remoteSigningPublicKey) { "pairing confirmation arrived before identity proof" }
        val proof = pairingConfirmationInput(
            sender = connection.remotePeerId,
            receiver = connection.localPeerId,
            transcript = connection.pairingTranscriptHash,
        )
        require(identity.verify(signingPublicKey, proof, message.signature)) { "invalid LAN pairing confirmation" }
        // This runs on the reader thread, and activation happens here if the local user has
        // already confirmed.
        remoteConfirmed.set(true)
        activateIfMutual()
    }

    /**
     * Reached from both the reader thread and the confirmPairing caller; the compareAndSet lets
     * only one of them run activation.
     */
    private fun activateIfMutual() {
        if (!localConfirmed.get() || !remoteConfirmed.get()) return
        if (!authenticated.compareAndSet(false, true)) return
        val publicKey = requireNotNull(remoteSigningPublicKey)
        // On rejection, authenticated is cleared, the connection is closed and the error is
        // reported; the reader thread then exits without a second report because closed is set.
        if (!onAuthenticatedPeer(peerIdHex, publicKey.copyOf(), connection.remoteNoisePublicKey.copyOf())) {
            authenticated.set(false)
            close()
            onClosed(this, IllegalStateException("LAN peer identity was not accepted"))
            return
        }
        // The route sender returns false instead of sending once the session is closed or
        // deauthenticated, or files consent is gone.
        directRouteToken = transfers.attachDirectRoute(peerIdHex, publicKey) { encoded ->
            if (closed.get() || !authenticated.get() || !hasFilesConsent(peerIdHex)) false
            else runCatching { connection.send(LanApplicationCodec.file(encoded)); true }.getOrDefault(false)
        }
        // Called only after the route is attached, so the listener can send files at once.
        onAuthenticated(this)
    }

    override fun close() {
        // Only the first call detaches the route and closes the connection.
        if (closed.compareAndSet(false, true)) {
            directRouteToken?.let { transfers.detachDirectRoute(peerIdHex, it) }
            directRouteToken = null
            connection.close()
        }
    }

    private companion object {
        /**
         * 5 × 60 × 1,000 = 300,000 ms of clock skew tolerated into the future.
         */
        const val MAX_FUTURE_SKEW_MS: Long = 5L * 60L * 1_000L
        /**
         * 30 × 24 × 60 × 60 × 1,000 = 2,592,000,000 ms; older chat messages are rejected.
         */
        const val MAX_CHAT_AGE_MS: Long = 30L * 24L * 60L * 60L * 1_000L
        val IDENTITY_PROOF_DOMAIN = "RenbeRo LAN signing identity v1".encodeToByteArray()
        val PAIRING_CONFIRMATION_DOMAIN = "RenbeRo LAN SAS confirmation v1".encodeToByteArray()
        /**
         * The buffer holds the domain prefix plus the three arrays, which must total 48 bytes: a
         * longer total makes ByteBuffer.put throw BufferOverflowException, and a shorter one
         * leaves zero bytes at the end.
         */
        fun identityProofInput(sender: ByteArray, receiver: ByteArray, signingPublic: ByteArray): ByteArray =
            ByteBuffer.allocate(IDENTITY_PROOF_DOMAIN.size + 48).put(IDENTITY_PROOF_DOMAIN)
                .put(sender).put(receiver).put(signingPublic).array()
        /**
         * Same layout as the identity proof but with a different domain, so a signature made for
         * one kind cannot verify as the other.
         */
        fun pairingConfirmationInput(sender: ByteArray, receiver: ByteArray, transcript: ByteArray): ByteArray =
            ByteBuffer.allocate(PAIRING_CONFIRMATION_DOMAIN.size + 48).put(PAIRING_CONFIRMATION_DOMAIN)
                .put(sender).put(receiver).put(transcript).array()
    }
}

/** The same text with another signature, e.g. the one made over its encoding with an empty signature. */
private fun LanChatMessage.Text.copy(signature: ByteArray): LanChatMessage.Text =
    LanChatMessage.Text(messageId, senderPeerId, recipientPeerId, timestampMs, text, signature)

/** The same ack with another signature. */
private fun LanChatMessage.Ack.copy(signature: ByteArray): LanChatMessage.Ack =
    LanChatMessage.Ack(messageId, senderPeerId, recipientPeerId, timestampMs, signature)
