/*
 * Turns a DmFileAction chosen on a chat file card into its effect. Open, local-details, resend and
 * download report their outcome through setStatus as a string resource. Save, delete and
 * transcription-permission only record the card or summary in a pending state, and then launch a
 * picker or permission request if one is needed. Transcription asks LocalSpeechEngine for its
 * capability first. Copy puts a text summary on the clipboard.
 */
package app.renbero.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.renbero.media.AndroidLocalTranscriptionCapabilityStatus
import app.renbero.speech.LocalSpeechEngine
import app.renbero.transfer.FileTransferService
import app.renbero.ui.screens.DmFileAction
import app.renbero.ui.screens.DmFileCard

/**
 * Bound to a single card (item). The callbacks and states are passed in, so the handler owns none
 * of them.
 */
private class DmFileActionHandler(
    private val openFile: () -> Unit,
    private val showLocalDetails: () -> Unit,
    private val setStatus: (String) -> Unit,
    private val context: Context,
    private val item: DmFileCard,
    private val repository: FileTransferService,
    private val saveLauncher: ActivityResultLauncher<String>,
    private val transcriber: LocalSpeechEngine,
    private val permissionLauncher: ActivityResultLauncher<String>,
    private val transcriptionStatuses: MutableMap<String, String>,
    private val startTranscription: (DmFileCard) -> Unit,
    private val pendingSaveSummary: MutableState<DmFileSummary?>,
    private val pendingDeleteSummary: MutableState<DmFileSummary?>,
    private val pendingTranscription: MutableState<DmFileCard?>,
    private val selectedCard: MutableState<DmFileCard?>,
) : (DmFileAction) -> Unit {
    override fun invoke(action: DmFileAction) {
        // Dispatches on the enum ordinal, so the order of DmFileAction entries decides which
        // branch runs. Reordering or inserting entries changes the behaviour here.
        when (action.ordinal) {
            0 -> openFile()
            1 -> {
                showLocalDetails()
                setStatus(context.getString(app.renbero.R.string.chat_file_local_only_details))
            }
            // Only valid for incoming cards, because the cast throws for an Outgoing item. A false
            // return from startTransfer selects the peer-offline retry message.
            2 -> setStatus(context.getString(if (repository.startTransfer((item as DmFileCard.Incoming).summary.fileId)) app.renbero.R.string.file_download_started else app.renbero.R.string.peer_offline_cached_file_retry_later))
            3 -> {
                val summary = (item as DmFileCard.Incoming).summary
                // The launcher only carries the suggested file name, so the summary is kept in
                // state alongside it.
                pendingSaveSummary.value = summary
                saveLauncher.launch(summary.displayName)
            }
            // Nothing is deleted here; the summary is only marked as pending deletion.
            4 -> pendingDeleteSummary.value = (item as DmFileCard.Incoming).summary
            // Outgoing counterpart of the download branch, with the same offline fallback message.
            5 -> setStatus(context.getString(if (repository.retrySend((item as DmFileCard.Outgoing).summary.fileId)) app.renbero.R.string.file_resend_started else app.renbero.R.string.peer_offline_cached_file_retry_later))
            6 -> {
                val capability = transcriber.localTranscriptionCapability()
                // PERMISSION_REQUIRED is checked first, so it wins even when available is false.
                // The card is remembered so transcription can resume after the grant.
                if (capability.status == AndroidLocalTranscriptionCapabilityStatus.PERMISSION_REQUIRED) {
                    pendingTranscription.value = item
                    permissionLauncher.launch("android.permission.RECORD_AUDIO")
                } else if (!capability.available) {
                    // The status is keyed by the card's key, so the message shows on that card
                    // only.
                    transcriptionStatuses[item.key] = context.getString(app.renbero.R.string.chat_file_local_transcription_unavailable)
                } else {
                    startTranscription(item)
                }
            }
            7 -> {
                // Incoming cards copy three lines (name, file id, SHA-256 hex). Outgoing cards
                // copy only the first two.
                val copiedText = when (item) {
                    is DmFileCard.Incoming -> item.summary.let { "${it.displayName}\n${it.fileId}\nSHA-256: ${it.contentSha256Hex}" }
                    is DmFileCard.Outgoing -> item.summary.let { "${it.displayName}\n${it.fileId}" }
                }
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText(item.label, copiedText))
                setStatus(context.getString(app.renbero.R.string.status_copied))
            }
            // Both ordinals do the same thing: they select this card.
            8, 9 -> selectedCard.value = item
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
