/*
 * Keeps sealed file chunks on disk under a root directory, with one subdirectory per file id (the
 * hex of its bytes) and one ten-digit, zero-padded file per chunk. putVerified decrypts the sealed
 * bytes only to check them, then measures the quota by summing the existing chunk files. It writes
 * each chunk through a temporary file, an fsync and a rename. Every instance method that touches
 * the disk is synchronized, so a quota check and the write that follows cannot interleave with
 * other calls on the same vault.
 */
package app.renbero.file

import app.renbero.shared.file.FileId
import java.io.File
import java.io.FileOutputStream

internal class FileChunkVault(
    private val root: File,
    private val quotaBytes: Long,
) {
    init {
        require(quotaBytes > 0) { "quota must be positive" }
        // mkdirs returns false when the directory already exists, so isDirectory accepts a root
        // that is already present.
        require(root.mkdirs() || root.isDirectory) { "cannot create file vault" }
    }

    @Synchronized
    fun putVerified(
        contentKey: ByteArray,
        fileId: FileId,
        chunkIndex: Int,
        chunkCount: Int,
        contentSha256: ByteArray,
        sealedBytes: ByteArray,
    ): VaultPutResult {
        require(chunkCount > 0) { "chunk count must be positive" }
        require(chunkIndex in 0 until chunkCount) { "chunk index out of range" }
        val destination = chunkFile(fileId, chunkIndex)
        // A repeated upload of identical bytes is reported as already present, and differing bytes
        // are reported as a conflict, in both cases without decrypting anything.
        if (destination.exists()) {
            return if (destination.readBytes().contentEquals(sealedBytes)) {
                VaultPutResult.AlreadyPresent
            } else {
                VaultPutResult.Conflict
            }
        }
        // A successful open is the authentication check, and both exception types are reported the
        // same way.
        val plaintext = try {
            FileChunkCrypto.open(contentKey, fileId, chunkIndex, contentSha256, sealedBytes)
        } catch (_: SecurityException) {
            return VaultPutResult.AuthenticationFailed
        } catch (_: IllegalArgumentException) {
            return VaultPutResult.AuthenticationFailed
        }
        // Only the plaintext size is kept; the decrypted bytes are wiped right away.
        val plaintextSize = plaintext.size
        plaintext.fill(0)
        // The quota counts sealed sizes, not plaintext sizes. For example, with a quota of 1000
        // and 900 bytes stored, a 120-byte chunk gives 1020 and is refused, while a 100-byte chunk
        // fits exactly.
        if (storedBytes() + sealedBytes.size > quotaBytes) return VaultPutResult.QuotaExceeded
        val parent = destination.parentFile ?: return VaultPutResult.IoFailure
        if (!parent.mkdirs() && !parent.isDirectory) return VaultPutResult.IoFailure
        // Written to a hidden temporary file first, then renamed into place.
        val temporary = File(parent, ".${destination.name}.tmp")
        return try {
            FileOutputStream(temporary).use { output ->
                output.write(sealedBytes)
                // The sync pushes the data to the device before the rename makes the chunk visible
                // under its real name.
                output.fd.sync()
            }
            // The temporary name starts with a dot and ends in .tmp, so CHUNK_NAME keeps leftovers
            // out of storedBytes and presentChunkIndices.
            if (!temporary.renameTo(destination)) {
                temporary.delete()
                VaultPutResult.IoFailure
            } else {
                VaultPutResult.Stored(plaintextSize)
            }
        } catch (_: Exception) {
            temporary.delete()
            VaultPutResult.IoFailure
        }
    }

    @Synchronized
    fun readSealed(fileId: FileId, chunkIndex: Int): ByteArray? {
        require(chunkIndex >= 0) { "chunk index must be non-negative" }
        val source = chunkFile(fileId, chunkIndex)
        return if (source.isFile) source.readBytes() else null
    }

    @Synchronized
    fun presentChunkIndices(fileId: FileId): List<Int> =
        transferDirectory(fileId).listFiles().orEmpty()
            .asSequence()
            .filter { it.isFile && CHUNK_NAME.matches(it.name) }
            .mapNotNull { it.name.removeSuffix(CHUNK_SUFFIX).toIntOrNull() }
            .sorted()
            .toList()

    @Synchronized
    fun storedBytes(): Long =
        root.walkTopDown()
            .filter { it.isFile && CHUNK_NAME.matches(it.name) }
            .sumOf { it.length() }

    @Synchronized
    fun availableBytes(): Long =
        (quotaBytes - storedBytes()).coerceAtLeast(0L)

    @Synchronized
    fun delete(fileId: FileId): Boolean {
        val directory = transferDirectory(fileId)
        // A directory that does not exist counts as already deleted.
        if (!directory.exists()) return true
        // Bottom-up order removes files before the directories that contain them. The first
        // failure returns false and leaves the rest in place.
        directory.walkBottomUp()
            .filterNot { it == directory }
            .forEach { candidate -> if (!candidate.delete()) return false }
        return directory.delete()
    }

    @Synchronized
    fun purgeOrphanTransfers(validFileIds: Set<String>): Int {
        var deleted = 0
        root.listFiles().orEmpty()
            .filter { it.isDirectory && FILE_ID_DIRECTORY.matches(it.name) && it.name !in validFileIds }
            .forEach { directory -> if (directory.deleteRecursively()) deleted += 1 }
        return deleted
    }

    private fun transferDirectory(fileId: FileId): File =
        File(root, fileId.copyBytes().toHex())

    private fun chunkFile(fileId: FileId, chunkIndex: Int): File =
        File(transferDirectory(fileId), "${chunkIndex.toString().padStart(10, '0')}$CHUNK_SUFFIX")

    private fun ByteArray.toHex(): String = joinToString(separator = "") { byte -> "%02x".format(byte) }

    companion object {
        const val CHUNK_SUFFIX = ".cfc"
        val CHUNK_NAME = Regex("[0-9]{10}\\.cfc")
        val FILE_ID_DIRECTORY = Regex("[0-9a-f]{32}")

        // Adds 16 bytes of overhead per chunk and multiplies by the copy count; null on invalid input or overflow.
        internal fun requiredCiphertextBytes(
            byteCount: Long,
            chunkCount: Int,
            copyCount: Int,
        ): Long? {
            if (byteCount < 0 || chunkCount < 0 || copyCount <= 0) return null
            // For example, 1000 bytes, 2 chunks and 3 copies give (1000 + 32) × 3 = 3096.
            return try {
                Math.multiplyExact(
                    Math.addExact(byteCount, Math.multiplyExact(chunkCount.toLong(), 16L)),
                    copyCount.toLong(),
                )
            } catch (_: ArithmeticException) {
                null
            }
        }
    }
}
