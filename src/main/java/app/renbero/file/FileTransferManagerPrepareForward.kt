package app.renbero.file

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.hexToBytes
import app.renbero.shared.file.DurableTransferState
import app.renbero.shared.file.FileId
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.file.TransferLifecycle

internal suspend fun FileTransferManager.prepareForwardForQueue(
    fileId: String,
    peerHex: String,
    logicalFileId: ByteArray?,
    trustedByVerifiedCircle: Boolean,
    reuseExisting: Boolean,
    onProgress: (FilePreparationProgress) -> Unit = {}
): FileOffer {
    require(FileTransferManager.PEER_HEX.matches(peerHex)) { "invalid peer id" }
    require(logicalFileId == null || logicalFileId.size == 16) { "invalid logical file id" }
    val normalized = peerHex.lowercase()
    val announcement = engine?.registry?.get(normalized.hexToBytes())
    // Without verified-circle trust, the recipient needs an authenticated announce that carries a
    // signing key.
    require(trustedByVerifiedCircle || (announcement?.authenticatedAnnounce == true &&
        announcement.signingPublicKey != null)) {
        "recipient identity is not authenticated"
    }
    // A null engine gives null here, not false, so the check fails.
    require(engine?.isPeerBlocked(normalized) == false) {
        "recipient is blocked"
    }
    val source = secrets.getIncoming(fileId)
        ?: throw IllegalArgumentException("incoming file not found")
    require(
        source.state.lifecycle == TransferLifecycle.COMPLETED &&
            verifyComplete(source)
    ) {
        "incoming file is incomplete or failed authentication"
    }
    // The argument wins, then the source's logical id, then its file id. Copies are taken so the
    // wipe in finally leaves those arrays untouched.
    val logicalId = logicalFileId?.copyOf()
        ?: source.offer.logicalFileId?.copyOf()
        ?: source.offer.fileId.copyBytes()
    if (reuseExisting) {
        val activeStates = setOf(
            TransferLifecycle.PREPARING,
            TransferLifecycle.WAITING_ACCEPT,
            TransferLifecycle.WAITING_ROUTE,
            TransferLifecycle.TRANSFERRING,
            TransferLifecycle.VERIFYING,
            TransferLifecycle.PAUSED
        )
        // An active transfer to the same peer with the same logical id and content hash is
        // returned as is, so the file is not encrypted twice.
        secrets.list().firstOrNull { candidate ->
            candidate.peerHex.equals(normalized, ignoreCase = true) &&
                candidate.offer.logicalFileId?.contentEquals(logicalId) == true &&
                candidate.offer.contentSha256.contentEquals(source.offer.contentSha256) &&
                candidate.state.lifecycle in activeStates
        }?.let { reusable ->
            logicalId.fill(0)
            return reusable.offer
        }
    }
    val encryptedFileId = FileId(NoiseCrypto.secureRandomBytes(16))
    val contentKey = NoiseCrypto.secureRandomBytes(32)
    val now = System.currentTimeMillis()
    // The signature is computed over this offer with an empty signature field, then attached.
    val unsigned = source.offer.copy(
        fileId = encryptedFileId,
        originDeviceId = identity.ephemeralPeerId(),
        createdAtMs = now,
        // Offer stays valid for 7 days
        expiresAtMs = now + 604_800_000L,
        originSignature = ByteArray(0),
        logicalFileId = logicalId
    )
    val offer = unsigned.copy(
        originSignature = Ed25519Keys.sign(
            identity.signingPrivateKey(),
            FileProtocolCodec.encodeOfferForSigning(unsigned)
        )
    )
    // Copied so the wipe in finally does not clear the stored source key.
    val sourceKey = requireNotNull(source.contentKey).copyOf()
    try {
        forwarder.reencrypt(
            source.offer,
            sourceKey,
            offer,
            contentKey,
            onProgress
        )
        val visual = source.mediaDescriptor?.copy(fileId = encryptedFileId)
        secrets.put(
            peerHex = normalized,
            offer = offer,
            contentKey = contentKey,
            mediaDescriptor = visual,
            state = DurableTransferState(
                lifecycle = TransferLifecycle.WAITING_ROUTE,
                updatedAtMs = now
            )
        )
        return offer
    } catch (exception: Exception) {
        // Removes the partial ciphertext and record stored under the new file id.
        vault.delete(encryptedFileId)
        secrets.remove(encryptedFileId.storageKey())
        throw exception
    } finally {
        // Key material is wiped on every exit, success or failure.
        sourceKey.fill(0)
        contentKey.fill(0)
        logicalId.fill(0)
    }
}
