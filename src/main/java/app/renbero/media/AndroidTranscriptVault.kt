/*
 * Stores transcripts as encrypted files in one directory, one file per transcript id. save encodes
 * the document, encrypts it with AES-GCM under a fresh random nonce and id-derived associated
 * data, then writes the header and ciphertext through a temporary file and a rename. load reverses
 * this and checks the header, the tag and the decoded id. list finds file names made of 32
 * lowercase hex digits plus the suffix, turns each name back into an id and loads it. Every public
 * method is synchronized on the vault instance, and plaintext buffers are zeroed after use.
 */
package app.renbero.media

import app.renbero.shared.media.TranscriptCodec
import app.renbero.shared.media.TranscriptDocument
import app.renbero.shared.media.TranscriptId

import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.SecureRandom

import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Authenticated encrypted store for transcripts.
 *
 * The whole canonical byte payload is encrypted with AES-GCM; each file is laid out as
 * magic, version, nonce, then ciphertext with tag, and is bound to its transcript id
 * through the associated data.
 */
class AndroidTranscriptVault(
    private val root: File,
    keyProvider: AndroidTranscriptKeyProvider = AndroidKeystoreTranscriptKeyProvider(),
) {
    /**
     * The key is fetched once at construction and used for every save and load on this instance.
     */
    private val key: SecretKey = keyProvider.loadOrCreate()
    private val random = SecureRandom()

    init {
        // mkdirs returns false if the directory already exists, so the isDirectory check lets an
        // existing vault pass.
        require(root.mkdirs() || root.isDirectory) { "cannot create transcript vault" }
    }

    @Synchronized
    fun save(document: TranscriptDocument) {
        val plaintext = TranscriptCodec.encode(document)
        try {
            // A new 12-byte nonce is drawn for each save, so writing the same document twice
            // produces different ciphertext.
            val nonce = ByteArray(NONCE_BYTES).also(random::nextBytes)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
            // Binding the id as associated data means a file renamed to another id's name fails
            // authentication instead of decrypting.
            cipher.updateAAD(aad(document.transcriptId))
            val target = target(document.transcriptId)
            atomicWrite(
                target = target,
                bytes = MAGIC + byteArrayOf(VERSION) + nonce + cipher.doFinal(plaintext),
            )
        } finally {
            // Runs even when encryption or the write throws, so the encoded plaintext never stays
            // in memory.
            plaintext.fill(0)
        }
    }

    @Synchronized
    fun load(id: TranscriptId): TranscriptDocument? {
        val target = target(id)
        if (!target.isFile) return null
        val bytes = target.readBytes()
        // The minimum is 4 magic + 1 version + 12 nonce + 16 tag = 33 bytes, which is the size of
        // an empty ciphertext.
        require(bytes.size >= MAGIC.size + 1 + NONCE_BYTES + TAG_BITS / 8) {
            "truncated encrypted transcript"
        }
        require(bytes.copyOfRange(0, MAGIC.size).contentEquals(MAGIC) &&
            bytes[MAGIC.size] == VERSION) { "invalid encrypted transcript format" }
        // With 4 magic bytes, the nonce spans offsets 5 to 16 and the ciphertext starts at 17.
        val nonceStart = MAGIC.size + 1
        val cipherStart = nonceStart + NONCE_BYTES
        val nonce = bytes.copyOfRange(nonceStart, cipherStart)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
        cipher.updateAAD(aad(id))
        val plaintext = try {
            cipher.doFinal(bytes, cipherStart, bytes.size - cipherStart)
        } catch (error: AEADBadTagException) {
            // A wrong key, a changed byte or a mismatched id all show up as a tag failure and are
            // reported as a SecurityException.
            throw SecurityException("encrypted transcript authentication failed", error)
        }
        try {
            val document = TranscriptCodec.decode(plaintext)
                ?: error("invalid canonical transcript payload")
            // Also checks the id stored inside the payload, not only the associated data.
            require(document.transcriptId == id) { "transcript id does not match encrypted filename" }
            return document
        } finally {
            plaintext.fill(0)
        }
    }

    @Synchronized
    fun list(): List<TranscriptDocument> = root.listFiles().orEmpty()
        .filter { it.isFile && FILE_NAME.matches(it.name) }
        .map { load(transcriptIdFrom(it.name)) ?: error("missing encrypted transcript") }
        .sortedByDescending { it.createdAtMs }

    @Synchronized
    fun delete(id: TranscriptId): Boolean = !target(id).exists() || target(id).delete()

    /**
     * Each id byte becomes two lowercase hex digits, which matches the FILE_NAME pattern used by
     * list.
     */
    private fun target(id: TranscriptId): File = File(root, "${id.copyBytes().toHex()}$SUFFIX")

    private fun aad(id: TranscriptId): ByteArray = AAD_DOMAIN + id.copyBytes()

    // Parses the hex file name back into the transcript id bytes.
    private fun transcriptIdFrom(name: String): TranscriptId =
        TranscriptId(name.removeSuffix(SUFFIX).chunked(2).map { it.toInt(16).toByte() }.toByteArray())

    private fun atomicWrite(target: File, bytes: ByteArray) {
        // The leading dot hides the temporary file, and because its name does not match FILE_NAME,
        // list skips it.
        val temporary = File(root, ".${target.name}.tmp")
        try {
            FileOutputStream(temporary).use { output ->
                output.write(bytes)
                // Syncs to disk before the rename, so the target never points at data that was not
                // flushed.
                output.fd.sync()
            }
            try {
                Files.move(
                    temporary.toPath(),
                    target.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Falls back to a plain replacing move on file systems that cannot rename
                // atomically.
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move the temporary file is already gone, so this only cleans up
            // after a failure.
            temporary.delete()
        }
    }

    private companion object {
        const val NONCE_BYTES = 12
        const val TAG_BITS = 128
        const val VERSION: Byte = 1
        const val SUFFIX = ".ctx"
        val FILE_NAME = Regex("[0-9a-f]{32}\\.ctx")
        val MAGIC = byteArrayOf(0x43, 0x54, 0x58, 0x41)
        val AAD_DOMAIN = "RenbeRo Android encrypted transcript v1".encodeToByteArray()
    }
}

private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
