package downloads

import app.account.crypto.AccountCrypto
import app.renbero.account.AttachmentNetwork
import app.renbero.account.AttachmentSyncStatus
import app.renbero.file.FileChunkVault
import app.renbero.file.VaultPutResult
import app.renbero.shared.file.FileId
import app.renbero.sync.AttachmentDownloadOutcome
import app.renbero.sync.AttachmentSyncPolicy
import app.renbero.sync.AttachmentSyncSession
import app.renbero.sync.KeyHolder
import app.renbero.sync.RemoteClient
import app.renbero.sync.VaultSyncCodec
import app.vault.wire.AttachmentManifest
import java.security.MessageDigest

/**
 * The receiving side of the account's files sync: fetches the blob another device published for a
 * manifest, in windows of at most 256 KiB, and stores each sealed chunk in this device's vault once
 * it authenticates under the file key unwrapped with the account's files key. The ciphertext hash
 * must match the manifest's; a file that fails any check is removed again.
 */
internal class AppDependencies(
    private val accountId: String,
    private val transport: RemoteClient,
    private val keys: KeyHolder?,
    private val vault: FileChunkVault?,
    private val policy: AttachmentSyncPolicy?,
    private val network: AttachmentNetwork?,
) {
    suspend fun download(manifest: AttachmentManifest): AttachmentDownloadOutcome {
        val settings = requireNotNull(policy)
        if (!settings.enabled) {
            return outcome(AttachmentSyncStatus.DISABLED, manifest, 0L, 0, "Синхронизация файлов и медиа выключена.")
        }
        if (!settings.allowsNetwork(requireNotNull(network))) {
            return outcome(
                AttachmentSyncStatus.WAITING_FOR_WIFI, manifest, 0L, 0,
                "Файлы загрузятся по Wi-Fi. Через мобильный интернет — только если вы это разрешите.",
            )
        }
        val plainSize = manifest.plaintextBytes
        val chunkSize = manifest.vaultChunkBytes
        val chunkCount = manifest.vaultChunkCount
        if (plainSize < 1L || chunkSize < 1 || chunkCount < 1) return rejected(manifest, 0L, 0)
        if ((plainSize + chunkSize - 1L) / chunkSize != chunkCount.toLong()) return rejected(manifest, 0L, 0)
        // Each stored chunk carries a 16-byte tag.
        if (manifest.byteCount != plainSize + chunkCount * 16L) return rejected(manifest, 0L, 0)
        val store = requireNotNull(vault)
        val fileId = manifest.fileId.takeIf { it.size == 16 }?.let(::FileId)
        if (fileId != null && store.presentChunkIndices(fileId).size == chunkCount) {
            return outcome(AttachmentSyncStatus.SYNCED, manifest, manifest.byteCount, 0, STORED)
        }
        val filesKey = AttachmentSyncSession.deriveFilesKey(requireNotNull(keys).delegate, manifest.epoch)
            ?: return outcome(
                AttachmentSyncStatus.PASSWORD_NEEDED, manifest, 0L, 0,
                "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию.",
            )
        val blobId = VaultSyncCodec.encodeBase64Url(manifest.blobId)
        val fileKey = runCatching {
            AccountCrypto.decryptEvent(filesKey, manifest.wrappedKey, accountId, 4, manifest.epoch, blobId)
        }.getOrNull()?.takeIf { it.size == 32 } ?: return rejected(manifest, 0L, 0)
        if (fileId == null) {
            fileKey.fill(0)
            return outcome(AttachmentSyncStatus.FAILED, manifest, 0L, 0, "Не удалось сохранить файл на этом устройстве.")
        }
        val cipherHash = VaultSyncCodec.encodeBase64Url(manifest.cipherHash)
        val digest = MessageDigest.getInstance("SHA-256")
        var pending = ByteArray(0)
        var offset = 0L
        var chunkIndex = 0
        try {
            while (offset < manifest.byteCount) {
                val size = minOf(262144L, manifest.byteCount - offset).toInt()
                val window = transport.downloadBlob(blobId, offset, size)
                if (window.blobId != blobId || window.offset != offset || window.cipherHash != cipherHash ||
                    window.chunk.isEmpty() || window.chunk.size > size
                ) {
                    store.delete(fileId)
                    return rejected(manifest, offset, chunkIndex)
                }
                digest.update(window.chunk)
                pending += window.chunk
                offset += window.chunk.size
                // Every chunk complete in the buffered bytes is stored.
                while (chunkIndex < chunkCount) {
                    val sealedSize = minOf(chunkSize.toLong(), plainSize - chunkIndex.toLong() * chunkSize).toInt() + 16
                    if (pending.size < sealedSize) break
                    val stored = store.putVerified(
                        fileKey, fileId, chunkIndex, chunkCount, manifest.plaintextHash, pending.copyOfRange(0, sealedSize),
                    )
                    if (stored !is VaultPutResult.Stored && stored != VaultPutResult.AlreadyPresent) {
                        store.delete(fileId)
                        return rejected(manifest, offset, chunkIndex)
                    }
                    pending = pending.copyOfRange(sealedSize, pending.size)
                    chunkIndex++
                }
                if (window.eof) break
            }
        } finally {
            fileKey.fill(0)
        }
        val complete = offset == manifest.byteCount && chunkIndex == chunkCount && pending.isEmpty() &&
            VaultSyncCodec.encodeBase64Url(digest.digest()) == cipherHash
        if (!complete) {
            store.delete(fileId)
            return rejected(manifest, offset, chunkIndex)
        }
        return outcome(AttachmentSyncStatus.SYNCED, manifest, offset, chunkIndex, STORED)
    }

    private fun rejected(manifest: AttachmentManifest, bytes: Long, chunks: Int) =
        outcome(AttachmentSyncStatus.REJECTED, manifest, bytes, chunks, "Не удалось проверить целостность файла. Попробуем позже.")

    private fun outcome(status: AttachmentSyncStatus, manifest: AttachmentManifest, bytes: Long, chunks: Int, message: String) =
        AttachmentDownloadOutcome(status, VaultSyncCodec.encodeBase64Url(manifest.blobId), bytes, chunks, message)

    private companion object {
        const val STORED = "Файл получен и сохранён в зашифрованном виде."
    }
}
