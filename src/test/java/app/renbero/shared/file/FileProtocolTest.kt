package app.renbero.shared.file

import app.renbero.shared.bytes
import app.renbero.shared.flipped
import app.renbero.shared.media.MediaAttachmentDescriptor
import app.renbero.shared.media.MediaKind
import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.RouteDisposition
import app.renbero.shared.routing.RouteReason
import app.renbero.shared.routing.TransportKind
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class FileProtocolTest {
    private val fileId = FileId(bytes(16, 1))
    /**
     * 5_000 bytes in 1_024-byte chunks rounds up to 5 chunks. The offer runs from 1_000 to 2_000.
     */
    private fun offer(signature: ByteArray = bytes(64, 4), logicalFileId: ByteArray? = null) = FileOffer(
        fileId, bytes(8, 2), "photo.jpg", "image/jpeg", 5_000, 1_024, 5, 1_000, 2_000, bytes(32, 3), signature, logicalFileId,
    )
    private fun encode(message: FileTransferMessage) = FileProtocolCodec.encode(message)
    private fun throwsIae(block: () -> Unit) { assertThrows(IllegalArgumentException::class.java) { block() } }

    @Test
    fun everyMessageKindRoundTrips() {
        val messages = listOf(
            offer(),
            offer(logicalFileId = bytes(16, 9)),
            FileAccept(fileId, 10_000, listOf(ChunkRange(0, 2), ChunkRange(3, 2))),
            FileChunk(fileId, 3, bytes(40, 5)),
            FileWant(fileId, listOf(ChunkRange(1, 1), ChunkRange(4, 1))),
            FileAck(fileId, FileAckStatus.VERIFIED_COMPLETE, 5_000),
            FileCancel(fileId, FileCancelReason.SUPERSEDED),
            FileKey(fileId, bytes(32, 6)),
            FileMedia(fileId, MediaAttachmentDescriptor(fileId, MediaKind.IMAGE, "image/jpeg", 0, 640, 480, false, true)),
        )
        messages.forEach { message ->
            val raw = encode(message)
            val decoded = FileProtocolCodec.decode(raw)!!
            assertEquals(message::class, decoded::class)
            assertArrayEquals(raw, encode(decoded))
        }
    }

    @Test
    fun wantWithMoreThan255RangesRoundTrips() {
        // A receiver missing every other chunk of a large file asks for 300 runs at once.
        val want = FileWant(fileId, List(300) { ChunkRange(it * 2, 1) })
        // 300 ranges do not fit a one-byte count, so all of them must survive the round trip.
        assertEquals(want.missingRanges, (FileProtocolCodec.decode(encode(want)) as FileWant).missingRanges)
    }

    @Test
    fun offerIsSignedWithoutItsSignatureAndSentOnlyWithOne() {
        val signed = encode(offer())
        // The signed frame is the signing encoding with the 64-byte signature appended at the end.
        assertArrayEquals(signed.copyOf(signed.size - 64), FileProtocolCodec.encodeOfferForSigning(offer(signature = ByteArray(0))))
        throwsIae { encode(offer(signature = ByteArray(0))) }
    }

    @Test
    fun decodeRejectsMalformedFrames() {
        val ack = encode(FileAck(fileId, FileAckStatus.REJECTED, 0))
        val want = encode(FileWant(fileId, listOf(ChunkRange(0, 2), ChunkRange(4, 1))))
        val chunk = encode(FileChunk(fileId, 0, bytes(40, 5)))
        val offer = encode(offer())
        fun ByteArray.with(index: Int, value: Int) = copyOf().also { it[index] = value.toByte() }
        // The header is 20 bytes: version at 2, kind at 3, file id 4..19. An ack's status is at 20
        // and its verified bytes start at 21. Version 2 is accepted only on offers. In a want, the
        // count takes 20..21 and each range 8 bytes, so byte 33 is the low byte of the second
        // range's start; setting it to 1 lands inside the first range 0..1.
        mapOf(
            "shorter than a header" to ack.copyOf(19),
            "bad magic" to ack.flipped(0),
            "unknown version" to ack.with(2, 3),
            "unknown kind" to ack.with(3, 9),
            "version 2 on a non-offer" to ack.with(2, 2),
            "trailing byte" to ack + 0,
            "truncated offer" to offer.copyOf(offer.size - 1),
            "unknown ack status" to ack.with(20, 0),
            "negative verified bytes" to ack.with(21, 0x80),
            "unknown cancel reason" to encode(FileCancel(fileId, FileCancelReason.USER_CANCELLED)).with(20, 9),
            "sealed chunk too small" to chunk.with(27, 15),
            "overlapping ranges" to want.with(33, 1),
            "invalid UTF-8 name" to offer.with(95, 0xff),
            "media for another file" to encode(FileMedia(fileId, MediaAttachmentDescriptor(fileId, MediaKind.DOCUMENT, "application/pdf", 0, 0, 0, false, false))).with(23, 0),
        ).forEach { (name, raw) -> assertNull(name, FileProtocolCodec.decode(raw)) }
    }

    @Test
    fun validationRejectsUnsafeNamesMimesRangesAndSizes() {
        // An empty file has no chunks, and 2_049 bytes need 3 chunks of 1_024.
        assertEquals(0, FileProtocolValidation.chunkCount(0, 1_024))
        assertEquals(3, FileProtocolValidation.chunkCount(2_049, 1_024))
        throwsIae { FileProtocolValidation.chunkCount(FileProtocolValidation.MAX_FILE_BYTES + 1, 1_024) }
        throwsIae { FileProtocolValidation.chunkCount(1, 1_023) }
        listOf("", "a/b", "a\\b", "..", "a\u0000").forEach { name -> throwsIae { FileProtocolValidation.requireSafeDisplayName(name) } }
        listOf("imagejpeg", "image/ jpeg", "image/jpé").forEach { mime -> throwsIae { FileProtocolValidation.requireMime(mime) } }
        throwsIae { FileProtocolValidation.requireRanges(listOf(ChunkRange(3, 1), ChunkRange(1, 1))) }
        throwsIae { FileProtocolValidation.requireRanges(listOf(ChunkRange(0, 2), ChunkRange(1, 1))) }
        // The chunk count must match size and chunk size (5, not 4), and expiry must come after
        // creation.
        throwsIae { offer().copy(chunkCount = 4) }
        throwsIae { offer().copy(expiresAtMs = 1_000) }
    }

    @Test
    fun chunkNonceAndAssociatedDataLayout() {
        // The last eight bytes are the chunk index in big-endian: 258 = 0x0102.
        assertArrayEquals(byteArrayOf(1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 2), FileChunkEnvelope.nonce(fileId, 258))
        val aad = FileChunkEnvelope.associatedData(fileId, 258, 1_024, bytes(32, 3))
        assertEquals(FileChunkEnvelope.AAD_BYTES, aad.size)
        assertArrayEquals(byteArrayOf('C'.code.toByte(), 'F'.code.toByte(), 'C'.code.toByte(), 1), aad.copyOf(4))
        // Bytes 20..27 hold the index 258 as four bytes, then the chunk size 1_024 = 0x0400.
        assertArrayEquals(byteArrayOf(0, 0, 1, 2, 0, 0, 4, 0), aad.copyOfRange(20, 28))
        // A chunk size of 0 is refused.
        throwsIae { FileChunkEnvelope.associatedData(fileId, 0, 0, bytes(32, 3)) }
    }

    @Test
    fun stateMachineAllowsOnlyListedTransitionsForwardInTime() {
        val waiting = DurableTransferState(TransferLifecycle.WAITING_ROUTE, updatedAtMs = 10)
        val failed = TransferStateMachine.transition(waiting, TransferLifecycle.FAILED, 20, TransferFailure.IO_FAILURE)
        assertEquals(TransferFailure.IO_FAILURE, failed.failure)
        // Retrying clears the failure.
        assertEquals(TransferFailure.NONE, TransferStateMachine.transition(failed, TransferLifecycle.WAITING_ACCEPT, 30).failure)
        val verifying = DurableTransferState(TransferLifecycle.VERIFYING, updatedAtMs = 10)
        // VERIFYING cannot move to PAUSED, and CANCELLED accepts no further transition.
        throwsIae { TransferStateMachine.transition(verifying, TransferLifecycle.PAUSED, 20) }
        throwsIae { TransferStateMachine.transition(DurableTransferState(TransferLifecycle.CANCELLED, updatedAtMs = 0), TransferLifecycle.WAITING_ROUTE, 1) }
        // Time 9 is earlier than the state's 10.
        throwsIae { TransferStateMachine.transition(waiting, TransferLifecycle.TRANSFERRING, 9) }
        // A same-state transition only refreshes updatedAtMs.
        assertEquals(30L, TransferStateMachine.transition(verifying, TransferLifecycle.VERIFYING, 30).updatedAtMs)
        // A failure reason is refused on TRANSFERRING and on EXPIRED.
        throwsIae { DurableTransferState(TransferLifecycle.TRANSFERRING, TransferFailure.IO_FAILURE, 0) }
        throwsIae { DurableTransferState(TransferLifecycle.EXPIRED, TransferFailure.REJECTED, 0) }
    }

    @Test
    fun receiveLedgerCountsEachChunkOnceAndReportsMissingRuns() {
        // Restored index 3 appears twice but counts once, leaving missing runs 1..2 and 4.
        val ledger = FileReceiveLedger(offer(), listOf(0, 3, 3))
        assertEquals(2, ledger.storedChunkCount)
        assertEquals(listOf(ChunkRange(1, 2), ChunkRange(4, 1)), ledger.missingRanges())
        // maxRanges keeps the earliest runs.
        assertEquals(listOf(ChunkRange(1, 2)), ledger.missingRanges(maxRanges = 1))
        assertEquals(ChunkStoreResult.DUPLICATE, ledger.markStoredAndCryptographicallyVerified(0))
        assertEquals(ChunkStoreResult.OUT_OF_RANGE, ledger.markStoredAndCryptographicallyVerified(5))
        // Index 5 is past the last of 5 chunks.
        throwsIae { FileReceiveLedger(offer(), listOf(5)) }
    }

    @Test
    fun senderAndReceiverCompleteATransferThroughAckAndResume() {
        val incoming = IncomingFileTransfer(offer(), restoredVerifiedIndices = listOf(1))
        throwsIae { incoming.acceptance(4_999) }
        val outgoing = OutgoingFileTransfer(offer())
        outgoing.onAccept(incoming.acceptance(5_000))
        // The receiver restored chunk 1, so the sender skips it.
        assertEquals(listOf(0, 2, 3, 4), generateSequence { outgoing.nextChunkIndex() }.toList())
        // The range 4..5 runs past the last chunk, which is 4.
        throwsIae { outgoing.onWant(FileWant(fileId, listOf(ChunkRange(4, 2)))) }

        incoming.route.update(RouteDecision(RouteDisposition.ACTIVE, TransportKind.BLE, RouteReason.SELECTED_BLE, emptyList()))
        assertEquals(TransferLifecycle.TRANSFERRING, incoming.route.state.lifecycle)
        listOf(0, 2, 3).forEach { incoming.onCryptographicallyVerifiedChunk(it) }
        assertNull(incoming.finalAcknowledgement())
        assertEquals(listOf(ChunkRange(4, 1)), incoming.resumeRequest().missingRanges)
        incoming.onCryptographicallyVerifiedChunk(4)
        assertEquals(TransferLifecycle.COMPLETED, incoming.route.state.lifecycle)
        // A finished route ignores later route decisions.
        incoming.route.update(RouteDecision(RouteDisposition.UNAVAILABLE, null, RouteReason.NO_ROUTE_AVAILABLE, emptyList()))
        assertEquals(TransferLifecycle.COMPLETED, incoming.route.state.lifecycle)

        // An ack for 4_999 of 5_000 bytes does not complete the send.
        outgoing.onAck(FileAck(fileId, FileAckStatus.VERIFIED_COMPLETE, 4_999))
        assertEquals(TransferLifecycle.WAITING_ACCEPT, outgoing.route.state.lifecycle)
        outgoing.onAck(incoming.finalAcknowledgement()!!)
        assertEquals(TransferLifecycle.COMPLETED, outgoing.route.state.lifecycle)
        // A quota refusal fails the outgoing transfer.
        val rejected = OutgoingFileTransfer(offer()).also { it.onAck(FileAck(fileId, FileAckStatus.QUOTA_EXCEEDED, 0)) }
        assertEquals(TransferLifecycle.FAILED, rejected.route.state.lifecycle)
    }
}
