/*
 * Sends picked attachments to one peer session through the file transfer service and reports the
 * outcome in a shared progress string. Every item is registered with sendFile first; offers are
 * published only once all of them succeed, and any exception cancels every offer collected so far,
 * published or not. Cached copies and each item's own temporary file are deleted on every exit.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.toHex
import app.renbero.shared.media.MediaKind
import attachments.AttachmentCopier

class EphemeralAttachmentSender(
    private val items: List<PendingChatAttachment>,
    private val appContext: Context,
    private val ephemeralMode: Boolean,
    private val chatApp: RenbeRoApp,
    private val conversationId: String?,
    private val sessionId: String,
    private val secure: Boolean,
    private val progressState: MutableState<String?>
) {
    suspend fun send() {
        val temporaryFiles = mutableListOf<java.io.File>()
        val sentOffers = mutableListOf<filetransfer.FileOffer>()
        try {
            // A shared 16-byte group id exists only for multi-item batches; with one item groupId
            // is null and groupIndex and groupSize both fall to 0.
            val batchId = if (items.size > 1) NoiseCrypto.secureRandomBytes(16) else null
            items.forEachIndexed { index, selected ->
                val mimeType = appContext.contentResolver.getType(selected.uri).orEmpty()
                // A null MIME type becomes empty, so it never counts as an image; outside
                // ephemeral mode, non-GIF images are sent from a cache copy that is tracked for
                // deletion.
                val sourceCopy = if (!ephemeralMode && mimeType.startsWith("image/") && mimeType != "image/gif") {
                    AttachmentCopier.copy(
                        resolver = appContext.contentResolver,
                        source = selected.uri,
                        directory = java.io.File(appContext.cacheDir, "ephemeral-attachments")
                    ).also { temporaryFiles += it.file }
                } else null
                val sendUri = sourceCopy?.uri ?: selected.uri
                val kind = if (ephemeralMode) MediaKind.OTHER else null
                // The image flag holds for a copied image or for an image item with its own
                // temporary file, since && binds before ||; only index 0 carries the conversation
                // id as album id, and the others send an empty one.
                sentOffers += chatApp.fileTransferService().sendFile(
                    uri = sendUri,
                    peerAddressHex = sessionId,
                    kind = kind,
                    image = sourceCopy != null || selected.temporaryFile != null && mimeType.startsWith("image/"),
                    transferId = NoiseCrypto.secureRandomBytes(16),
                    albumId = if (index == 0) conversationId else "",
                    groupId = batchId,
                    groupIndex = if (batchId != null) index else 0,
                    groupSize = if (batchId != null) items.size else 0,
                    ephemeralMode = secure
                )
            }
            sentOffers.forEach { offer -> chatApp.fileTransferService().publishOffer(sessionId, offer) }
            progressState.value = appContext.getString(R.string.attachment_progress_sent, sentOffers.size)
        } catch (exception: Exception) {
            sentOffers.forEach { offer -> chatApp.fileTransferService().cancelOffer(offer.fileId.toByteArray().toHex()) }
            progressState.value = appContext.getString(R.string.attachment_progress_error, exception.message ?: appContext.getString(R.string.attachment_unknown_error))
        } finally {
            temporaryFiles.forEach { file -> file.delete() }
            items.forEach { item -> item.temporaryFile?.delete() }
        }
    }
}
