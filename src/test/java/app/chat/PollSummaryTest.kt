package app.chat

import app.chat.action.ChatAction
import app.chat.action.ChatActionCodec
import app.renbero.dedup.RecordJournal
import app.renbero.dedup.SecureBlobStore
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.lan.lanChatTransportMessageId
import app.renbero.start.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class PollSummaryTest {
    private val local = "0011223344556677"
    private val peer = "8899aabbccddeeff"
    private var nextId = 1

    /**
     * Two hex digits per byte, so the 16-digit peer ids become the 8 raw bytes an action carries.
     */
    private fun hex(value: String) = value.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private fun repository() = DeviceRepository(SecureBlobStore(
        RecordJournal(RuntimeEnvironment.getApplication(), "chat_actions_test", "chat actions", 0)) { null })

    /**
     * A fresh event id per call: nextId advances after each use, so actions differ unless an id is
     * passed in.
     */
    private fun action(actor: String, kind: ChatActionKind, target: ByteArray, at: Long, payload: ByteArray, eventId: ByteArray = ByteArray(16) { (nextId * 7 + it).toByte() }.also { nextId++ }): ByteArray =
        ChatActionCodec.encodeSigned(ChatAction(eventId, target, hex(actor), hex(if (actor == local) peer else local),
            at, kind, payload, ByteArray(64) { 1 }))

    /**
     * Text as a two-byte big-endian length, then its bytes: "Lunch?" becomes 0, 6 and six bytes.
     */
    private fun text(value: String) = value.toByteArray().let { byteArrayOf((it.size shr 8).toByte(), it.size.toByte()) + it }

    @Test
    fun votesAreTalliedPerActorUntilTheCreatorClosesThePoll() {
        val createId = ByteArray(16) { (0x40 + it).toByte() }
        // The poll is addressed by the transport id made from the first 8 bytes of its creating
        // event, which is why the poll id below reads 4041424344454647.
        val pollTarget = lanChatTransportMessageId(createId.copyOfRange(0, 8))
        // Layout used here: a leading 1, eight zero bytes, the question, an option count of 2,
        // then the two options.
        val create = byteArrayOf(1) + ByteArray(8) + text("Lunch?") + byteArrayOf(2) + text("soup") + text("salad")
        val repo = repository()
        assertTrue(repo.addEntry(peer, local, action(local, ChatActionKind.POLL_CREATE, pollTarget, 1_000, create, createId)))
        assertTrue(repo.addEntry(peer, local, action(peer, ChatActionKind.POLL_VOTE, pollTarget, 2_000, byteArrayOf(2, 1))))
        assertTrue(repo.addEntry(peer, local, action(local, ChatActionKind.POLL_VOTE, pollTarget, 3_000, byteArrayOf(2, 0))))
        // The local actor's later vote replaces its earlier one, so "soup" ends with no votes and
        // "salad" with two.
        assertTrue(repo.addEntry(peer, local, action(local, ChatActionKind.POLL_VOTE, pollTarget, 4_000, byteArrayOf(2, 1))))
        // Only the creator closes a poll; a vote after the close is not counted.
        assertTrue(repo.addEntry(peer, local, action(peer, ChatActionKind.POLL_CLOSE, pollTarget, 5_000, ByteArray(0))))
        // Read through a fresh repository on the same journal, so the tally is rebuilt from what
        // was stored.
        var poll = DeviceRepository.listReactions(repository(), peer, local).single() as app.chat.action.ResolvedConversationPoll
        assertEquals("4041424344454647", poll.pollIdHex)
        assertEquals(listOf(0, 2), poll.counts)
        // The peer is not the creator, so its close left the poll open.
        assertFalse(poll.closed)

        assertTrue(repo.addEntry(peer, local, action(local, ChatActionKind.POLL_CLOSE, pollTarget, 6_000, ByteArray(0))))
        // This vote comes after the creator's close and must leave both counts and the peer's
        // selection unchanged.
        assertTrue(repo.addEntry(peer, local, action(peer, ChatActionKind.POLL_VOTE, pollTarget, 7_000, byteArrayOf(2, 0))))
        poll = DeviceRepository.listReactions(repo, peer, local).single() as app.chat.action.ResolvedConversationPoll
        assertEquals(listOf(0, 2), poll.counts)
        assertEquals(mapOf(peer to 1, local to 1), poll.selectionByActor)
        assertTrue(poll.closed)
    }

    @Test
    fun messagesWithoutAnIdKeepTheirOwnText() {
        fun message(id: String) = ChatMessage(id, id, false, 1_000, peer, null, null, false, true,
            app.renbero.ui.model.DeliveryStatus.Delivered, null, null, null, null)
        // These ids match no stored action, so merging must keep each message's own text, in
        // order.
        val views = repository().mergeReactions(peer, local, listOf(message("first"), message("second")))
        assertEquals(listOf("first", "second"), views.map { it.text })
    }
}
