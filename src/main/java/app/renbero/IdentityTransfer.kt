package app.renbero

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.pairing.PairingHandshake
import app.renbero.shared.identity.IdentityTransferFailure
import app.sorting.IdentitySecret
import app.sorting.IdentityTransferBundle
import app.sorting.IdentityTransferOffer
import app.sorting.TransferCrypto
import java.util.Base64
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The identity a receiving phone ends up with: the sender's exported root secret. */
typealias TransferredIdentity = IdentitySecret

/**
 * COMPLETED is reached only from TRANSFERRING, through finish.
 */
enum class TransferSenderStep { WAITING_FOR_RECEIVER_QR, WAITING_FOR_SAS_CONFIRM, TRANSFERRING, COMPLETED, FAILED }

enum class TransferReceiverStep { WAITING_FOR_SENDER_QR, SHOWING_SAS, WAITING_FOR_PAYLOAD, COMPLETED, FAILED }

// The three codes moved between the phones by QR (or typed): the receiver's offer (its ephemeral
// key and a nonce), the sender's accept (its ephemeral key) and the sealed identity bundle.
private const val OFFER_PREFIX = "renbero-identity-offer-v1:"
private const val ACCEPT_PREFIX = "renbero-identity-accept-v1:"
private const val BUNDLE_PREFIX = "renbero-identity-bundle-v1:"
/**
 * Both sides must use the same info bytes. If only one side changes them, the keys differ and no
 * bundle opens.
 */
private val KEY_INFO = "renbero-identity-transfer-v1".toByteArray()

/** A code is a prefix, then base64url of a 4-byte tag, a zero byte and the body. */
private fun encodeCode(prefix: String, tag: String, body: ByteArray): String =
    prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(tag.toByteArray() + byteArrayOf(0) + body)

/**
 * Returns null for a wrong prefix, bad base64url or a wrong tag. Surrounding whitespace from a
 * scan or paste is dropped first.
 */
private fun decodeCode(text: String, prefix: String, tag: String): ByteArray? {
    val trimmed = text.trim()
    if (!trimmed.startsWith(prefix)) return null
    val raw = runCatching { Base64.getUrlDecoder().decode(trimmed.substring(prefix.length)) }.getOrNull() ?: return null
    val head = tag.toByteArray() + byteArrayOf(0)
    // Both the tag and its zero byte must match, so a code of one kind never decodes as another
    // kind.
    if (raw.size < head.size || !raw.copyOfRange(0, head.size).contentEquals(head)) return null
    return raw.copyOfRange(head.size, raw.size)
}

/** Both sides bind the key and the SAS to the receiver's key, the sender's key and the nonce. */
private fun transcript(receiverKey: ByteArray, senderKey: ByteArray, nonce: ByteArray) = receiverKey + senderKey + nonce

/**
 * GCM here uses a 128-bit tag. If the AAD differs between the two sides, doFinal throws
 * AEADBadTagException.
 */
private fun gcm(mode: Int, key: ByteArray, iv: ByteArray, aad: ByteArray): Cipher =
    Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // The AAD must be given before any data passes through the cipher.
        updateAAD(aad)
    }

/**
 * The old phone's side: it scans the receiver's offer, shows its accept code and the SAS, and once
 * the SAS is confirmed shows the identity bundle sealed under the key both sides derived.
 */
class TransferSenderState(private val secret: IdentitySecret) {
    private val handshake = PairingHandshake()
    private var key: ByteArray? = null
    private var transcript: ByteArray? = null
    var step by mutableStateOf(TransferSenderStep.WAITING_FOR_RECEIVER_QR)
        private set
    var offerQr by mutableStateOf<String?>(null)
        private set
    var sas by mutableStateOf<String?>(null)
        private set
    var payloadQr by mutableStateOf<String?>(null)
        private set
    var failure by mutableStateOf<IdentityTransferFailure?>(null)
        private set

    fun acceptReceiverQr(text: String) {
        if (step != TransferSenderStep.WAITING_FOR_RECEIVER_QR) return
        val body = decodeCode(text, OFFER_PREFIX, "COT1")
        // The body is the receiver's 32-byte key plus its 16-byte nonce, 48 bytes. Any other size
        // ends the transfer.
        if (body == null || body.size != 48) return fail(IdentityTransferFailure.INVALID_QR)
        val offer = IdentityTransferOffer(body.copyOfRange(0, 32), body.copyOfRange(32, 48))
        val own = handshake.publicKeyBytes
        val shared = NoiseCrypto.dh(handshake.ephemeralKeyPair.privateKey, offer.targetEphemeral)
        // Both sides feed the same shared secret, info and nonce, so they derive the same key.
        key = handshake.deriveKeys(shared, KEY_INFO, offer.nonce)
        // The shared secret is zeroed as soon as the key exists.
        shared.fill(0)
        // The receiver's key goes first and the sender's second, on both sides. Swapping them
        // makes both the SAS and the AAD differ.
        val bound = transcript(offer.targetEphemeral, own, offer.nonce)
        transcript = bound
        sas = handshake.computeSafetyNumber(bound)
        // This field carries the accept code: only the sender's 32-byte key.
        offerQr = encodeCode(ACCEPT_PREFIX, "COT2", own)
        step = TransferSenderStep.WAITING_FOR_SAS_CONFIRM
    }

    /** The SAS matched on both screens: the identity is sealed for the receiver. */
    fun confirmSas() {
        // Nothing happens before an offer was accepted or after the step has moved on, so a second
        // confirm seals nothing.
        val k = key ?: return
        val aad = transcript ?: return
        if (step != TransferSenderStep.WAITING_FOR_SAS_CONFIRM) return
        val label = secret.profileLabel.toByteArray()
        // A label over 64 UTF-8 bytes throws IllegalArgumentException. Its length must fit one
        // byte and the receiver's 0..64 check.
        require(secret.noiseStatic.size == 32 && secret.signingSeed.size == 32 && label.size <= 64)
        // For example, the label "Phone" gives 32 + 32 + 1 + 5 = 70 bytes.
        val plain = secret.noiseStatic + secret.signingSeed + byteArrayOf(label.size.toByte()) + label
        // A fresh random 12-byte IV is drawn each time, so one key never seals under a repeated
        // IV.
        val iv = ByteArray(12).also(TransferCrypto.random::nextBytes)
        // With the transcript as AAD, the bundle opens only for the session whose SAS both screens
        // showed.
        val bundle = IdentityTransferBundle(iv, gcm(Cipher.ENCRYPT_MODE, k, iv, aad).doFinal(plain))
        // The plaintext secrets are zeroed once they are sealed.
        plain.fill(0)
        payloadQr = encodeCode(BUNDLE_PREFIX, "COT3", bundle.iv + bundle.ciphertext)
        step = TransferSenderStep.TRANSFERRING
    }

    fun rejectSas() = fail(IdentityTransferFailure.SAS_MISMATCH)

    fun finish() {
        // Finishing is allowed only after the bundle was shown. It zeroes the key and stops
        // showing the bundle.
        if (step != TransferSenderStep.TRANSFERRING) return
        wipe()
        payloadQr = null
        step = TransferSenderStep.COMPLETED
    }

    private fun fail(reason: IdentityTransferFailure) {
        wipe()
        // The sealed bundle is no longer shown once the transfer has failed.
        payloadQr = null
        failure = reason
        step = TransferSenderStep.FAILED
    }

    private fun wipe() {
        key?.fill(0)
        key = null
    }
}

/**
 * The new phone's side: it shows its offer, scans the sender's accept code, shows the SAS, and
 * once the SAS is confirmed opens the scanned bundle into the sender's identity. A bundle that does
 * not open under this session's key (tampered, or sealed for another offer) may be scanned again;
 * the third such bundle ends the transfer.
 */
class TransferReceiverState {
    private val handshake = PairingHandshake()
    /**
     * One nonce per receiver session: it is sent in the offer and mixed into the key.
     */
    private val nonce = ByteArray(16).also(TransferCrypto.random::nextBytes)
    private var key: ByteArray? = null
    private var transcript: ByteArray? = null
    private var strikes = 0
    /**
     * The offer is fixed when the state is created: 32-byte key plus 16-byte nonce, the 48 bytes
     * the sender checks for.
     */
    val offerQr: String = encodeCode(OFFER_PREFIX, "COT1", handshake.publicKeyBytes + nonce)
    var step by mutableStateOf(TransferReceiverStep.WAITING_FOR_SENDER_QR)
        private set
    var sas by mutableStateOf<String?>(null)
        private set
    var identity by mutableStateOf<TransferredIdentity?>(null)
        private set
    var failure by mutableStateOf<IdentityTransferFailure?>(null)
        private set

    fun acceptSenderQr(text: String) {
        if (step != TransferReceiverStep.WAITING_FOR_SENDER_QR) return
        val senderKey = decodeCode(text, ACCEPT_PREFIX, "COT2")
        // Only a 32-byte key is accepted.
        if (senderKey == null || senderKey.size != 32) return fail(IdentityTransferFailure.INVALID_QR)
        val shared = NoiseCrypto.dh(handshake.ephemeralKeyPair.privateKey, senderKey)
        key = handshake.deriveKeys(shared, KEY_INFO, nonce)
        shared.fill(0)
        val bound = transcript(handshake.publicKeyBytes, senderKey, nonce)
        transcript = bound
        sas = handshake.computeSafetyNumber(bound)
        step = TransferReceiverStep.SHOWING_SAS
    }

    fun confirmSas() {
        // This only moves on from SHOWING_SAS. The receiver sends nothing and then waits for the
        // sender's bundle.
        if (step == TransferReceiverStep.SHOWING_SAS) step = TransferReceiverStep.WAITING_FOR_PAYLOAD
    }

    fun rejectSas() = fail(IdentityTransferFailure.SAS_MISMATCH)

    fun acceptPayloadQr(text: String) {
        if (step != TransferReceiverStep.WAITING_FOR_PAYLOAD) return
        val k = key ?: return
        val aad = transcript ?: return
        val body = decodeCode(text, BUNDLE_PREFIX, "COT3")
        // The body must be longer than the 12-byte IV plus the 16-byte tag (28 bytes) to hold any
        // ciphertext.
        if (body == null || body.size <= 12 + 16) return fail(IdentityTransferFailure.INVALID_QR)
        val bundle = IdentityTransferBundle(body.copyOfRange(0, 12), body.copyOfRange(12, body.size))
        val plain = try {
            gcm(Cipher.DECRYPT_MODE, k, bundle.iv, aad).doFinal(bundle.ciphertext)
        } catch (_: AEADBadTagException) {
            // A bad tag counts as a strike, not a failure: the step stays WAITING_FOR_PAYLOAD for
            // another scan until the third strike.
            if (++strikes >= 3) fail(IdentityTransferFailure.THREE_STRIKES)
            return
        }
        // Two 32-byte keys, a length byte, then the UTF-8 label of at most 64 bytes.
        val labelSize = if (plain.size > 64) plain[64].toInt() and 0xff else -1
        // labelSize is -1 when the plaintext has 64 bytes or fewer. For example, 70 bytes need
        // byte 64 to be 5.
        if (labelSize !in 0..64 || plain.size != 65 + labelSize) return fail(IdentityTransferFailure.INVALID_QR)
        // String(bytes, offset, length) decodes with the platform charset, which is UTF-8 on
        // Android.
        identity = IdentitySecret(
            String(plain, 65, labelSize),
            plain.copyOfRange(0, 32),
            plain.copyOfRange(32, 64),
        )
        // The plaintext and the key are zeroed here. The copies in identity are separate arrays
        // and stay.
        plain.fill(0)
        k.fill(0)
        key = null
        step = TransferReceiverStep.COMPLETED
    }

    private fun fail(reason: IdentityTransferFailure) {
        key?.fill(0)
        key = null
        failure = reason
        step = TransferReceiverStep.FAILED
    }
}
