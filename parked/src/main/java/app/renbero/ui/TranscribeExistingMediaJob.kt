/*
 * Transcribes an already transferred media file on the device and records the result in an
 * in-memory transcript list. It shows a transcribing status on the card, then requires a READY
 * language pack. It loads the file's transcription input on the IO dispatcher and passes it to
 * transcribeExisting. Older transcripts for the same source are replaced and the status is
 * cleared. Any failure becomes the card's status text. The loaded input is closed in finally on
 * every path.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri
import app.renbero.media.AndroidLanguagePackStatus
import app.renbero.speech.LocalSpeechEngine
import app.renbero.speech.LocalTranscriptionRequest
import app.renbero.speech.TranscriptVault
import app.renbero.transfer.FileTransferService
import app.renbero.transfer.SensitiveTransferKeys
import app.renbero.ui.screens.DmFileCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun transcribeExistingMedia(
    repository: FileTransferService,
    item: DmFileCard,
    mediaList: MutableList<TranscriptDocument>,
    statuses: MutableMap<String, String>,
    transcriber: LocalSpeechEngine,
    context: Context,
    language: String,
    vault: Result<TranscriptVault>,
) {
    // Declared outside try so finally can close it. It stays null if the failure happens before
    // loading, and then closing is skipped.
    var input: SensitiveTransferKeys? = null
    statuses[item.key] = context.getString(app.renbero.R.string.chat_file_local_transcribing)
    try {
        val readiness = transcriber.queryLanguagePack(language)
        // Any status other than READY fails with the pack-required message, which the catch below
        // turns into the card status.
        if (readiness.status != AndroidLanguagePackStatus.READY) {
            throw IllegalArgumentException(context.getString(app.renbero.R.string.transcript_error_pack_required, language))
        }
        val fileId = when (item) {
            is DmFileCard.Incoming -> item.summary.fileId
            is DmFileCard.Outgoing -> item.summary.fileId
        }
        // Tells the repository which side of the transfer the file belongs to.
        val isOutgoing = item is DmFileCard.Outgoing
        input = withContext(Dispatchers.IO) {
            repository.loadTranscriptionInput(fileId, isOutgoing)
        }
        val request = LocalTranscriptionRequest(
            mediaUri = Uri.EMPTY,
            key = input.keySpec,
            nonce = input.wrappedKey,
            mediaKind = input.mediaKind,
            language = language,
        )
        val transcript = transcriber.transcribeExisting(request, input.secret)
        // Keep only one current transcript per source; replaced ones are also removed from the vault.
        val replaced = mediaList.filter { it.sourceFileId == transcript.sourceFileId }
        // If the vault Result is a failure, getOrNull yields null. Vault removal is then skipped,
        // but the list is still updated.
        replaced.forEach { document -> vault.getOrNull()?.remove(document.transcriptId) }
        // Matching on transcriptId too avoids a duplicate when the same transcript is produced
        // again. For example, [A(src1), B(src2)] plus new T(src1) becomes [T, B].
        mediaList.removeAll { it in replaced || it.transcriptId == transcript.transcriptId }
        // Newest transcript goes to the front.
        mediaList.add(0, transcript)
        statuses.remove(item.key)
    } catch (error: Throwable) {
        // The exception's own message is preferred; the generic failure string is used only when
        // it is null.
        statuses[item.key] = error.message ?: context.getString(app.renbero.R.string.chat_file_local_transcription_failed)
    } finally {
        input?.close()
    }
}
