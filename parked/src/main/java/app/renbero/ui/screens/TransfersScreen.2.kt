package app.renbero.ui.screens

import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors used by the transfers screen, and the callbacks that act on transfer state.

private fun readPendingIncoming(state: MutableState<IncomingTransferSummary?>): IncomingTransferSummary? = state.value

internal fun readFileName(state: MutableState<String?>): String? = state.value

internal fun readSelectedIncoming(state: MutableState<IncomingTransferSummary?>): IncomingTransferSummary? = state.value

internal fun readRenderedPreview(state: MutableState<RenderedIncomingPreview?>): RenderedIncomingPreview? = state.value

private fun readNoticeText(state: MutableState<String?>): String? = state.value

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

internal fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readPlayback(state: MutableState<VerifiedMediaPlayback?>): VerifiedMediaPlayback? = state.value

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readErrorText(state: MutableState<String?>): String? = state.value

private fun readIncomingDetail(state: MutableState<IncomingTransferSummary?>): IncomingTransferSummary? = state.value

private fun readOutgoingDetail(state: MutableState<OutgoingTransferSummary?>): OutgoingTransferSummary? = state.value

private fun readIncomingPreview(state: MutableState<IncomingTransferSummary?>): IncomingTransferSummary? = state.value

private fun readDialogVisible(state: MutableState<Boolean>): Boolean = state.value

internal fun setDialogVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIncomingPrompt(state: MutableState<IncomingTransferSummary?>): IncomingTransferSummary? = state.value

internal fun readFile(state: MutableState<File?>): File? = state.value

private fun onExternalShareResult(scope: CoroutineScope, state: MutableState<File?>, app: RenbeRoApp, result: ActivityResult) {
    val file = readFile(state)
    // The share result itself is not inspected; closure runs whenever a shared file is still
    // recorded, whatever the result code.
    if (file != null) {
        scope.launch { runExternalShareClosure(app, file, state) }
    }
}

private fun onCreateDocumentResult(
    scope: CoroutineScope,
    state: MutableState<IncomingTransferSummary?>,
    app: RenbeRoApp,
    messageState: MutableState<String?>,
    uri: Uri?,
) {
    val summary = readPendingIncoming(state)
    // The pending summary is cleared before the URI is checked, so a cancelled picker (null URI)
    // also drops it and a later result can't reuse it.
    setIncomingSummary(state, null)
    // Both the chosen URI and the pending summary are needed; if either is missing, nothing is
    // written and no message is set.
    if (uri != null && summary != null) {
        scope.launch { runCreateDocumentClosure(app, summary, uri, messageState) }
    }
}

// Closes any current playback before loading the selected incoming file again.
private fun onPlayPreviewClicked(
    scope: CoroutineScope,
    state: MutableState<IncomingTransferSummary?>,
    playbackState: MutableState<VerifiedMediaPlayback?>,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    app: RenbeRoApp,
) {
    // With no selected incoming transfer there is no file id to load, so the click does nothing
    // and leaves the current playback running.
    val fileId = readSelectedIncoming(state)?.fileId ?: return
    val current = readPlayback(playbackState)
    // The previous playback is closed and cleared before a new load starts, so two players never
    // hold the file at once.
    current?.close()
    setPlayback(playbackState, null)
    // Busy is set and the old error cleared synchronously, so the screen shows loading before the
    // coroutine runs.
    setBusy(busyState, true)
    setErrorText(errorState, null)
    scope.launch {
        runPlayPreviewClosure(fileId, app, state, playbackState, errorState, busyState)
    }
}
