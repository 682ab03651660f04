package app.renbero.shared.trust

import app.renbero.shared.TestKey
import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.verifyEd25519
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TrustControlTest {
    private val requesterKey = TestKey(1)
    private val recipientKey = TestKey(2)

    /**
     * The defaults give a valid, unsigned REQUEST; the recipient peer id (bytes(8, 4)) differs
     * from the requester's (bytes(8, 2)).
     */
    private fun message(
        kind: TrustControlKind = TrustControlKind.REQUEST,
        role: TrustActorRole = TrustActorRole.REQUESTER,
        method: TrustProofMethod = TrustProofMethod.NONE,
        capabilities: Set<TrustCapability> = setOf(TrustCapability.CHAT, TrustCapability.FILES),
        transcript: ByteArray = ByteArray(32),
        createdAtMs: Long = 1_000,
        expiresAtMs: Long = 61_000,
        recipientPeerId: ByteArray = bytes(8, 4),
    ) = TrustControlMessage(
        kind, role, bytes(16, 1), bytes(8, 2), bytes(32, 3), requesterKey.publicKey, recipientPeerId, bytes(32, 5),
        recipientKey.publicKey, createdAtMs, expiresAtMs, capabilities, method, bytes(16, 6), transcript,
    )

    /**
     * The signature covers signingInput of the message, so each change to a field needs a new
     * signature.
     */
    private fun TrustControlMessage.signedBy(key: TestKey) = copy(signature = key.sign(TrustControlCodec.signingInput(this)))

    private fun acceptance(method: TrustProofMethod = TrustProofMethod.QR, capabilities: Set<TrustCapability> = setOf(TrustCapability.CHAT), expiresAtMs: Long = 61_000) =
        message(TrustControlKind.ACCEPT, TrustActorRole.RECIPIENT, method, capabilities, expiresAtMs = expiresAtMs).signedBy(recipientKey)

    private fun throwsIae(block: () -> Unit) { assertThrows(IllegalArgumentException::class.java) { block() } }

    @Test
    fun signedMessageRoundTripsAndVerifiesUnderTheActorKey() {
        val raw = TrustControlCodec.encode(message().signedBy(requesterKey))
        // Every frame has the same fixed size whatever it carries.
        assertEquals(TrustControlCodec.ENCODED_BYTES, raw.size)
        val decoded = TrustControlCodec.decode(raw)!!
        assertArrayEquals(raw, TrustControlCodec.encode(decoded))
        assertTrue(verifyEd25519(decoded.actorSigningPublicKey(), TrustControlCodec.signingInput(decoded), decoded.signature))
        // An unsigned message cannot be encoded.
        throwsIae { TrustControlCodec.encode(message()) }
    }

    @Test
    fun decodeRejectsMalformedFrames() {
        val raw = TrustControlCodec.encode(message().signedBy(requesterKey))
        // Byte 181 holds the capability bits and byte 182 the proof method.
        fun with(index: Int, value: Int) = raw.copyOf().also { it[index] = value.toByte() }
        mapOf(
            "short" to raw.copyOf(raw.size - 1),
            "long" to raw + 0,
            "bad magic" to raw.flipped(0),
            "bad version" to with(2, 2),
            "unknown kind" to with(3, 9),
            "unknown role" to with(4, 0),
            "unknown capability bit" to with(181, 0x07),
            "unknown proof method" to with(182, 9),
            "kind rule broken (ACK without proof)" to with(3, TrustControlKind.ACK.code),
        ).forEach { (name, bytes) -> assertNull(name, TrustControlCodec.decode(bytes)) }
    }

    @Test
    fun constructionEnforcesPartiesLifetimesAndKindRules() {
        // A recipient peer id equal to the requester's is refused.
        throwsIae { message(recipientPeerId = bytes(8, 2)) }
        // A message must expire strictly after it is created.
        throwsIae { message(expiresAtMs = 1_000) }
        throwsIae { message(expiresAtMs = 1_000 + TrustControlMessage.MAX_REQUEST_LIFETIME_MS + 1) }
        throwsIae { message(capabilities = emptySet()) }
        // A request must carry an all-zero transcript.
        throwsIae { message(transcript = bytes(32, 1)) }
        // An acceptance must name a proof method.
        throwsIae { message(TrustControlKind.ACCEPT, TrustActorRole.RECIPIENT, TrustProofMethod.NONE) }
        throwsIae { message(TrustControlKind.GRANT, TrustActorRole.RECIPIENT, TrustProofMethod.QR) }
        throwsIae { message(TrustControlKind.ACK, TrustActorRole.REQUESTER, TrustProofMethod.QR, transcript = bytes(32, 1)) }
        // A grant may outlive the 24-hour request cap.
        message(TrustControlKind.GRANT, TrustActorRole.RECIPIENT, TrustProofMethod.QR, transcript = bytes(32, 1), expiresAtMs = 1_000 + TrustControlMessage.MAX_GRANT_LIFETIME_MS)
    }

    @Test
    fun textCodecCarriesOnlyExactQrAcceptances() {
        val text = TrustControlTextCodec.encodeAcceptance(acceptance())
        assertTrue(text.startsWith(TrustControlTextCodec.PREFIX))
        assertArrayEquals(TrustControlCodec.encode(acceptance()), TrustControlCodec.encode(TrustControlTextCodec.decodeAcceptance(text)!!))
        // A REMOTE_SAS acceptance, hex-encoded behind the right prefix, must still be refused: the
        // text form carries only QR.
        val sasHex = TrustControlCodec.encode(acceptance(TrustProofMethod.REMOTE_SAS)).joinToString("") { "%02x".format(it) }
        // Only the exact text is accepted: no trailing space, no uppercase hex, no missing digit
        // and no altered prefix.
        listOf(
            "$text ",
            TrustControlTextCodec.PREFIX + text.removePrefix(TrustControlTextCodec.PREFIX).uppercase(),
            text.dropLast(1),
            text.replace("trust", "trusts"),
            TrustControlTextCodec.PREFIX + sasHex,
        ).forEach { assertNull(it, TrustControlTextCodec.decodeAcceptance(it)) }
        throwsIae { TrustControlTextCodec.encodeAcceptance(acceptance(TrustProofMethod.REMOTE_SAS)) }
    }

    @Test
    fun transcriptJoinsRequestAndAcceptanceAndBoundsTheGrant() {
        val request = message(expiresAtMs = 3_601_000).signedBy(requesterKey)
        val input = TrustTranscript.input(request, acceptance())
        // The transcript input ends with the request's signing input followed by the acceptance's.
        val expectedTail = TrustControlCodec.signingInput(request) + TrustControlCodec.signingInput(acceptance())
        assertArrayEquals(expectedTail, input.copyOfRange(input.size - expectedTail.size, input.size))
        val narrowRequest = message(capabilities = setOf(TrustCapability.CHAT)).signedBy(requesterKey)
        throwsIae { TrustTranscript.input(narrowRequest, acceptance(capabilities = setOf(TrustCapability.FILES))) }
        // An acceptance lasting 300_001 ms from creation is refused, even though it ends before
        // the request's 3_601_000.
        throwsIae { TrustTranscript.input(request, acceptance(expiresAtMs = 1_000 + 300_001)) }
    }
}
