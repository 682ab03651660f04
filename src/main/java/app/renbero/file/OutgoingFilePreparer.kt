/*
 * Turns a picked file or content URI into a signed file offer and stores the file's content in the
 * vault as encrypted chunks. prepare reads the source twice. The first pass hashes it to learn its
 * byte count and SHA-256. The offer is then built and signed, and a second pass re-reads the
 * source, seals each chunk with a fresh content key and stores it, re-hashing to prove the source
 * did not change between passes. On success the offer, key and optional media descriptor go to the
 * secret store under the peer. On failure the file id's vault entries are deleted, and the key
 * bytes are zeroed either way.
 */
package app.renbero.file

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.file.FileId
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.file.FileProtocolValidation
import app.renbero.shared.media.MediaAttachmentDescriptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

internal class OutgoingFilePreparer(
    private val resolver: ContentResolver,
    private val identity: IdentityKeys,
    private val vault: FileChunkVault,
    private val secrets: FileTransferSecretStore
) {
    suspend fun prepare(
        uri: Uri,
        peerHex: String,
        mediaDraft: MediaAttachmentDraft? = null,
        logicalFileId: ByteArray? = null,
        onProgress: (FilePreparationProgress) -> Unit = { }
    ): FileOffer = withContext(Dispatchers.IO) {
        // A logical id must be null or exactly 16 bytes; the offer gets a copy, so later edits to
        // the caller's array don't reach it.
        require(logicalFileId == null || logicalFileId.size == 16) { "invalid logical file id" }
        val selected = queryMetadata(uri)
        // digest() already throws once the running total passes 2,147,483,648 bytes, so this check
        // only restates that bound.
        val digest = digest(uri, selected.reportedSize, FilePreparationStage.HASHING, onProgress)
        require(digest.byteCount <= 2_147_483_648L) { "file exceeds 2 GiB beta limit" }

        // The id and content key are drawn fresh on each call, so preparing the same file twice
        // yields unrelated offers and keys.
        val fileIdBytes = NoiseCrypto.secureRandomBytes(16)
        val fileId = FileId(fileIdBytes)
        val contentKey = NoiseCrypto.secureRandomBytes(32)
        val now = System.currentTimeMillis()
        // The draft carries an empty signature because the signing input is encoded from this
        // draft. The expiry lands 604,800,000 ms (seven days) after creation.
        val draft = FileOffer(
            fileId = fileId,
            originDeviceId = identity.ephemeralPeerId(),
            displayName = safeDisplayName(selected.displayName),
            detectedMime = safeMime(selected.mime),
            byteCount = digest.byteCount,
            chunkSize = DEFAULT_CHUNK_BYTES,
            chunkCount = FileProtocolValidation.chunkCount(digest.byteCount, DEFAULT_CHUNK_BYTES),
            createdAtMs = now,
            expiresAtMs = now + OUTGOING_LIFETIME_MS,
            contentSha256 = digest.sha256,
            originSignature = ByteArray(0),
            logicalFileId = logicalFileId?.copyOf()
        )
        // The signature covers the encoding of the unsigned draft, so it never signs its own
        // bytes.
        val signed = draft.copy(
            originSignature = Ed25519Keys.sign(
                identity.signingPrivateKey(),
                FileProtocolCodec.encodeOfferForSigning(draft)
            )
        )

        // Encryption finishes before secrets.put, so the store only receives a key after every
        // chunk has been accepted by the vault.
        try {
            encryptIntoVault(uri, signed, contentKey, onProgress)
            // The descriptor exists only when a media draft is passed, and its MIME comes from the
            // sanitized offer, not from the draft.
            secrets.put(peerHex, signed, contentKey, mediaDraft?.let {
                MediaAttachmentDescriptor(
                    fileId = fileId,
                    kind = it.kind,
                    detectedMime = signed.detectedMime,
                    durationMs = it.durationMs,
                    pixelWidth = it.pixelWidth,
                    pixelHeight = it.pixelHeight,
                    hasAudio = it.hasAudio,
                    metadataStripped = it.metadataStripped,
                    waveformPeaks = it.waveformPeaks
                )
            })
        } catch (error: Exception) {
            // This removes any chunks already stored for this id, then rethrows the original
            // error.
            vault.delete(fileId)
            throw error
        } finally {
            // The key bytes are wiped on both success and failure.
            contentKey.fill(0)
        }
        signed
    }

    private fun encryptIntoVault(
        uri: Uri,
        offer: FileOffer,
        contentKey: ByteArray,
        onProgress: (FilePreparationProgress) -> Unit
    ) {
        val digest = MessageDigest.getInstance("SHA-256")
        var copied = 0L
        open(uri).use { input ->
            val buffer = ByteArray(offer.chunkSize)
            repeat(offer.chunkCount) { chunkIndex ->
                val requested = minOf(offer.chunkSize.toLong(), offer.byteCount - copied).toInt()
                // If the source has shrunk since hashing, the read ends early and fails here.
                readFully(input, buffer, requested)
                // Copying to the exact length keeps stale bytes from the previous, longer chunk
                // out of a short final chunk.
                val plaintext = buffer.copyOf(requested)
                digest.update(plaintext)
                val encrypted = FileChunkCrypto.seal(
                    contentKey = contentKey,
                    fileId = offer.fileId,
                    chunkIndex = chunkIndex,
                    contentSha256 = offer.contentSha256,
                    plaintext = plaintext
                )
                // Stored and AlreadyPresent both count as success; any other result aborts, which
                // sends prepare into its cleanup path.
                when (val result = vault.putVerified(
                    contentKey = contentKey,
                    fileId = offer.fileId,
                    chunkIndex = chunkIndex,
                    chunkCount = offer.chunkCount,
                    contentSha256 = offer.contentSha256,
                    sealedBytes = encrypted
                )) {
                    is VaultPutResult.Stored,
                    VaultPutResult.AlreadyPresent -> Unit
                    else -> throw IllegalArgumentException("cannot store encrypted file chunk: $result")
                }
                plaintext.fill(0)
                copied += requested
                onProgress(
                    FilePreparationProgress(
                        processedBytes = copied,
                        totalBytes = offer.byteCount,
                        stage = FilePreparationStage.ENCRYPTING
                    )
                )
            }
            // A byte left after the last chunk means the source grew after hashing.
            require(input.read() == -1) { "file changed while preparing" }
        }
        // Both the length and the hash must match the first pass, so edits that keep the same size
        // are still rejected.
        require(copied == offer.byteCount && digest.digest().contentEquals(offer.contentSha256)) {
            "file changed while preparing"
        }
    }

    private fun digest(
        uri: Uri,
        reportedSize: Long?,
        stage: FilePreparationStage,
        onProgress: (FilePreparationProgress) -> Unit
    ): DigestResult {
        // The source is read in 64 KiB blocks, and progress is reported after every non-empty
        // read.
        val digest = MessageDigest.getInstance("SHA-256")
        var total = 0L
        open(uri).use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (read == 0) continue
                total += read
                // The limit is checked on each read, so an oversized source stops just past 2 GiB
                // instead of being read to its end.
                require(total <= 2_147_483_648L) { "file exceeds 2 GiB beta limit" }
                digest.update(buffer, 0, read)
                // When the provider reports no size, the total so far stands in as the expected
                // total.
                onProgress(
                    FilePreparationProgress(
                        processedBytes = total,
                        totalBytes = reportedSize ?: total,
                        stage = stage
                    )
                )
            }
        }
        return DigestResult(total, digest.digest())
    }

    /**
     * A null stream from the resolver is turned into an IllegalArgumentException.
     */
    private fun open(uri: Uri): InputStream =
        resolver.openInputStream(uri) ?: throw IllegalArgumentException("cannot open selected file")

    private fun queryMetadata(uri: Uri): SelectedMetadata {
        // For file URIs, the name and size come from the file system and the MIME from the
        // lowercased extension.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val file = File(uri.path ?: throw IllegalArgumentException("missing file path"))
            return SelectedMetadata(
                displayName = file.name,
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()),
                reportedSize = file.length()
            )
        }
        var displayName: String? = null
        var reportedSize: Long? = null
        // Missing or null columns leave the name or size null, and negative sizes are dropped. A
        // missing name later becomes "file.bin", and the MIME comes from the resolver.
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                displayName = nameIndex.takeIf { it >= 0 && !cursor.isNull(it) }?.let(cursor::getString)
                reportedSize = sizeIndex.takeIf { it >= 0 && !cursor.isNull(it) }
                    ?.let(cursor::getLong)
                    ?.takeIf { it >= 0 }
            }
        }
        return SelectedMetadata(
            displayName = displayName ?: "file.bin",
            mime = resolver.getType(uri),
            reportedSize = reportedSize
        )
    }

    private fun safeDisplayName(value: String): String {
        // Slashes, backslashes and NUL become underscores, so "../a/b" becomes ".._a_b". The
        // result is cut to 120 characters, and a blank result falls back to "file.bin".
        val sanitized = value
            .replace("/", "_")
            .replace("\\", "_")
            .replace("\u0000", "_")
            .take(120)
            .ifBlank { "file.bin" }
        // After the separators are replaced, a bare "." or ".." can still remain, so these are
        // caught here.
        val result = if (sanitized == "." || sanitized == "..") "file.bin" else sanitized
        // If protocol validation rejects the cleaned name, the generic name is used instead of
        // failing the preparation.
        return runCatching {
            FileProtocolValidation.requireSafeDisplayName(result)
            result
        }.getOrDefault("file.bin")
    }

    private fun safeMime(value: String?): String {
        val mime = value ?: "application/octet-stream"
        // Any MIME rejected by protocol validation, or none at all, becomes
        // application/octet-stream.
        return runCatching { FileProtocolValidation.requireMime(mime); mime }
            .getOrDefault("application/octet-stream")
    }

    /**
     * This loops until exactly count bytes are filled; a count of 0 returns at once, and an end of
     * stream before that throws.
     */
    private fun readFully(input: InputStream, target: ByteArray, count: Int) {
        var offset = 0
        while (offset < count) {
            val read = input.read(target, offset, count - offset)
            require(read > 0) { "file ended while preparing" }
            offset += read
        }
    }

    private data class SelectedMetadata(
        val displayName: String,
        val mime: String?,
        val reportedSize: Long?
    )

    private data class DigestResult(
        val byteCount: Long,
        val sha256: ByteArray
    ) {
        init {
            // 32 bytes is the SHA-256 output length.
            require(sha256.size == 32)
        }
    }

    companion object {
        /**
         * 8192 bytes per chunk.
         */
        const val DEFAULT_CHUNK_BYTES = 8 * 1024
        private const val OUTGOING_LIFETIME_MS = 7L * 24L * 60L * 60L * 1_000L
    }
}
