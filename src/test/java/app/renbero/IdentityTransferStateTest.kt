package app.renbero

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.identity.IdentityTransferFailure
import app.sorting.IdentitySecret
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IdentityTransferStateTest {
    private fun secret() = IdentitySecret("Ada", NoiseCrypto.generateKeyPair().privateKey, Ed25519Keys.generateKeyPair().privateKey)

    /** A receiver and a sender that have exchanged codes and confirmed the SAS. */
    private fun confirmedPair(secret: IdentitySecret): Pair<TransferReceiverState, TransferSenderState> {
        val receiver = TransferReceiverState()
        val sender = TransferSenderState(secret)
        // The sender's offer is nullable and is read only after it has taken the receiver's QR.
        sender.acceptReceiverQr(receiver.offerQr)
        receiver.acceptSenderQr(sender.offerQr!!)
        // Both sides must derive the same SAS from the exchanged codes before either confirms.
        assertEquals(sender.sas, receiver.sas)
        sender.confirmSas()
        receiver.confirmSas()
        return receiver to sender
    }

    private fun tampered(code: String): String {
        // The prefix up to and including the first colon is kept, and the lowest bit of the last
        // decoded byte is flipped.
        val at = code.indexOf(':') + 1
        val raw = Base64.getUrlDecoder().decode(code.substring(at))
        raw[raw.size - 1] = (raw.last().toInt() xor 1).toByte()
        // Re-encoded as URL-safe Base64 without padding.
        return code.substring(0, at) + Base64.getUrlEncoder().withoutPadding().encodeToString(raw)
    }

    @Test
    fun aWrongCodeOrADifferentSasEndsTheTransfer() {
        val receiver = TransferReceiverState()
        // A receiver fed its own offer QR marks it invalid.
        receiver.acceptSenderQr(receiver.offerQr)
        assertEquals(IdentityTransferFailure.INVALID_QR, receiver.failure)

        val sender = TransferSenderState(secret())
        sender.acceptReceiverQr(TransferReceiverState().offerQr)
        // Rejecting the SAS fails the sender and leaves no payload QR.
        sender.rejectSas()
        assertEquals(TransferSenderStep.FAILED, sender.step)
        assertEquals(IdentityTransferFailure.SAS_MISMATCH, sender.failure)
        assertNull(sender.payloadQr)
    }

    @Test
    fun bundlesThatDoNotOpenMayBeRescannedTwice() {
        val secret = secret()
        val (receiver, sender) = confirmedPair(secret)
        // Sealed for an earlier offer of another session, then a tampered copy of the right one.
        val stale = confirmedPair(secret()).second.payloadQr!!
        receiver.acceptPayloadQr(stale)
        receiver.acceptPayloadQr(tampered(sender.payloadQr!!))
        // Two bundles that did not open leave the receiver waiting, and the right bundle still
        // opens on the third scan.
        assertEquals(TransferReceiverStep.WAITING_FOR_PAYLOAD, receiver.step)
        receiver.acceptPayloadQr(sender.payloadQr!!)
        assertEquals(secret, receiver.identity)

        val (other, otherSender) = confirmedPair(secret)
        // Three bundles that do not open end the transfer with THREE_STRIKES and no identity.
        repeat(3) { other.acceptPayloadQr(tampered(otherSender.payloadQr!!)) }
        assertEquals(IdentityTransferFailure.THREE_STRIKES, other.failure)
        assertNull(other.identity)
    }
}
