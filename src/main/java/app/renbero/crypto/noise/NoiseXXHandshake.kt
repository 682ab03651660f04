package app.renbero.crypto.noise

/**
 * Noise XX handshake (Noise_XX_25519_ChaChaPoly_SHA256) over [SymmetricState]:
 * `-> e`, `<- e, ee, s, es`, `-> s, se`. The initiator writes messages 1 and 3, the responder
 * message 2; after the third message both sides [split] into transport ciphers.
 */
class NoiseXXHandshake(
    private val role: NoiseRole,
    private val localStatic: NoiseCrypto.DhKeyPair,
) {
    private val symmetric = SymmetricState(PROTOCOL_NAME)
    private var localEphemeral: NoiseCrypto.DhKeyPair? = null
    private var remoteEphemeral: ByteArray? = null
    private var remoteStatic: ByteArray? = null
    private var messageIndex = 0

    /**
     * Mixing in an empty prologue still changes the hash, and both sides must do the same.
     */
    init {
        // Empty prologue.
        symmetric.mixHash(ByteArray(0))
    }

    /**
     * Three messages in all, so indexes 0 to 2 are in progress and 3 means done.
     */
    val isComplete: Boolean get() = messageIndex >= 3

    fun writeMessage(payload: ByteArray = ByteArray(0)): ByteArray {
        check(!isComplete) { "handshake already complete" }
        check(isOurTurn()) { "not our turn to write" }
        val out = ArrayList<Byte>()
        when (messageIndex) {
            0 -> {
                // Message 1 has no key yet, so its payload goes in the clear after the 32-byte
                // ephemeral key.
                out += writeEphemeral()
            }
            1 -> {
                out += writeEphemeral()
                // ee comes before the static key, so the static key is encrypted and takes 48
                // bytes.
                symmetric.mixKey(NoiseCrypto.dh(localEphemeral!!.privateKey, remoteEphemeral!!))
                out += symmetric.encryptAndHash(localStatic.publicKey)
                // es for the responder is DH of its static key with the initiator's ephemeral key.
                symmetric.mixKey(NoiseCrypto.dh(localStatic.privateKey, remoteEphemeral!!))
            }
            else -> {
                out += symmetric.encryptAndHash(localStatic.publicKey)
                // se for the initiator is DH of its static key with the responder's ephemeral key.
                symmetric.mixKey(NoiseCrypto.dh(localStatic.privateKey, remoteEphemeral!!))
            }
        }
        // Once a key is set, even an empty payload adds a 16-byte tag.
        out += symmetric.encryptAndHash(payload)
        // Only counted after every step succeeds; a throw leaves the index where it was.
        messageIndex++
        return out.toByteArray()
    }

    /** Reads the peer's next handshake message and returns its payload; throws on a bad message. */
    fun readMessage(message: ByteArray): ByteArray {
        check(!isComplete) { "handshake already complete" }
        check(!isOurTurn()) { "not our turn to read" }
        var offset = 0
        when (messageIndex) {
            0 -> {
                offset = readEphemeral(message)
            }
            1 -> {
                offset = readEphemeral(message)
                // The mixKey order must match the writer: ee, then decrypt s, then es.
                symmetric.mixKey(NoiseCrypto.dh(localEphemeral!!.privateKey, remoteEphemeral!!))
                offset = readStatic(message, offset)
                symmetric.mixKey(NoiseCrypto.dh(localEphemeral!!.privateKey, remoteStatic!!))
            }
            else -> {
                offset = readStatic(message, offset)
                // se on the responder side is DH of its ephemeral key with the initiator's static
                // key.
                symmetric.mixKey(NoiseCrypto.dh(localEphemeral!!.privateKey, remoteStatic!!))
            }
        }
        // For message 1 the rest is plain payload; for the others a failed tag throws.
        val payload = symmetric.decryptAndHash(message.copyOfRange(offset, message.size))
        messageIndex++
        return payload
    }

    fun remoteStaticPublicKey(): ByteArray? = remoteStatic?.copyOf()

    fun handshakeHash(): ByteArray = symmetric.handshakeHash

    /** First cipher is the initiator's sending direction, second the responder's. */
    fun split(): Pair<CipherState, CipherState> {
        check(isComplete) { "handshake not complete" }
        @Suppress("UNCHECKED_CAST")
        return symmetric.split() as Pair<CipherState, CipherState>
    }

    /**
     * The initiator writes indexes 0 and 2, the responder writes index 1.
     */
    private fun isOurTurn(): Boolean =
        (messageIndex % 2 == 0) == (role == NoiseRole.INITIATOR)

    private fun writeEphemeral(): ByteArray {
        val ephemeral = NoiseCrypto.generateKeyPair()
        localEphemeral = ephemeral
        symmetric.mixHash(ephemeral.publicKey)
        return ephemeral.publicKey
    }

    private fun readEphemeral(message: ByteArray): Int {
        require(message.size >= DH_LEN) { "handshake message too short" }
        val ephemeral = message.copyOfRange(0, DH_LEN)
        remoteEphemeral = ephemeral
        symmetric.mixHash(ephemeral)
        return DH_LEN
    }

    private fun readStatic(message: ByteArray, offset: Int): Int {
        val end = offset + DH_LEN + TAG_LEN
        // The payload tag must also fit. Example: message 2 needs at least 32 + 48 + 16 = 96
        // bytes.
        require(message.size >= end + TAG_LEN) { "handshake message too short" }
        remoteStatic = symmetric.decryptAndHash(message.copyOfRange(offset, end))
        return end
    }

    private companion object {
        const val PROTOCOL_NAME = "Noise_XX_25519_ChaChaPoly_SHA256"
        const val DH_LEN = 32
        const val TAG_LEN = 16
    }
}

/**
 * Appends every byte of data to the list, boxing each one; an empty array adds nothing.
 */
internal operator fun ArrayList<Byte>.plusAssign(data: ByteArray) {
    for (b in data) {
        add(b)
    }
}
