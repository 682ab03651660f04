package app.chat.action

import app.renbero.crypto.Ed25519Keys
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.lan.lanChatTransportMessageId
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chat actions as they go on the wire: signed over the unsigned form, decoded only when canonical. */
class ChatActionCodecTest {
    private val keys = Ed25519Keys.generateKeyPair()
    private val target = lanChatTransportMessageId(ByteArray(8) { 3 })

    /**
     * The action is built with an empty signature, its unsigned encoding is signed, and the result
     * is rebuilt with that signature.
     */
    private fun signed(kind: ChatActionKind, payload: ByteArray, eventId: ByteArray = ByteArray(16) { 1 }, targetId: ByteArray = target): ChatAction {
        val unsigned = ChatAction(eventId, targetId, ByteArray(8) { 5 }, ByteArray(8) { 6 }, 1_700_000_000_000L, kind, payload, ByteArray(0))
        val signature = Ed25519Keys.sign(keys.privateKey, ChatActionCodec.encodeUnsigned(unsigned))
        return ChatAction(eventId, targetId, unsigned.actorPeerId, unsigned.recipientPeerId, unsigned.timestampMs, kind, payload, signature)
    }

    @Test
    fun signedEditGoesOnTheWireAndComesBackVerifiable() {
        // An edit longer than 255 bytes: the two length bytes carry it whole.
        val edit = signed(ChatActionKind.EDIT_TEXT, "новый текст ".repeat(30).toByteArray())
        val wire = ChatActionCodec.encodeSigned(edit)
        val back = ChatActionCodec.decode(wire)!!
        assertEquals(edit, back)
        assertArrayEquals(target, back.targetMessageId)
        // Verification rebuilds the unsigned form from the decoded fields, so every field the
        // signature covers must round-trip exactly.
        val unsigned = ChatAction(back.eventId, back.targetMessageId, back.actorPeerId, back.recipientPeerId, back.timestampMs, back.kind, back.payload, ByteArray(0))
        assertTrue(Ed25519Keys.verify(keys.publicKey, ChatActionCodec.encodeUnsigned(unsigned), back.signature))
        // The target carries the 8 logical-id bytes it was made from.
        assertArrayEquals(ByteArray(8) { 3 }, ChatWireCodec.logicalIdFromTarget(back.targetMessageId))
    }

    @Test
    fun malformedOrRuleBreakingActionsDecodeToNull() {
        val wire = ChatActionCodec.encodeSigned(signed(ChatActionKind.REACTION_SET, "👍".toByteArray()))
        assertNull(ChatActionCodec.decode(wire + 0))                                    // trailing byte
        assertNull(ChatActionCodec.decode(wire.copyOf().also { it[0] = 'X'.code.toByte() })) // magic
        // Byte 5 of the wire form holds the kind.
        assertNull(ChatActionCodec.decode(wire.copyOf().also { it[5] = 42 }))            // unknown kind
        // A pin flag must be 0 or 1, a reaction must not hold NUL: such actions are refused when built.
        assertTrue(runCatching { signed(ChatActionKind.PIN_STATE, byteArrayOf(2)) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { signed(ChatActionKind.REACTION_SET, byteArrayOf(0x41, 0)) }.exceptionOrNull() is IllegalArgumentException)
        // A disappearing-message policy takes only the listed lifetimes (one day here).
        assertEquals(ChatActionKind.DISAPPEARING_POLICY, ChatActionCodec.decode(ChatActionCodec.encodeSigned(signed(ChatActionKind.DISAPPEARING_POLICY, byteArrayOf(0, 1, 0x51, 0x80.toByte()))))!!.kind)
        // A value of 1 is not in the list and is refused when built.
        assertTrue(runCatching { signed(ChatActionKind.DISAPPEARING_POLICY, byteArrayOf(0, 0, 0, 1)) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun pollCreateMustTargetItsOwnEventAndVotesStayInsideTheOptions() {
        val question = "Где встречаемся?".toByteArray()
        fun text(bytes: ByteArray) = byteArrayOf((bytes.size shr 8).toByte(), bytes.size.toByte()) + bytes
        val create = byteArrayOf(1) + ByteArray(8) + text(question) + byteArrayOf(2) + text("Парк".toByteArray()) + text("Кафе".toByteArray())
        val eventId = ByteArray(16) { (it + 10).toByte() }
        // A poll create must target the transport id of the first 8 bytes of its own event id.
        val poll = signed(ChatActionKind.POLL_CREATE, create, eventId, lanChatTransportMessageId(eventId.copyOf(8)))
        val decoded = ChatWireCodec.decodePollPayload(ChatActionCodec.decode(ChatActionCodec.encodeSigned(poll))!!.payload) as ChatPollCreateAction
        assertEquals(listOf("Парк", "Кафе"), decoded.value.options)
        // The same payload aimed at the default target instead of its own event is refused when
        // built.
        assertTrue(runCatching { signed(ChatActionKind.POLL_CREATE, create, eventId) }.exceptionOrNull() is IllegalArgumentException)

        // The bounds cover every timestamp, so only the chosen option decides.
        val validator = ChatPollVoteValidator(0L, Long.MAX_VALUE, decoded.value)
        assertEquals(true, validator.invoke(VerifiedChatPollVote(1, 1L, "05".repeat(8), "0a".repeat(16))))
        // With two options, index 1 is the last valid one and index 2 lies outside.
        assertEquals(false, validator.invoke(VerifiedChatPollVote(2, 1L, "05".repeat(8), "0a".repeat(16))))
    }
}
