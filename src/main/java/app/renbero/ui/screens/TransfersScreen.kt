/*
 * Shows the transfer list and drives every action on it: LAN pairing, accepting, previewing and
 * playing incoming media, saving, forwarding, sharing with another app, retrying and deleting.
 * TransfersScreen collects the transfer, LAN and peer flows and owns each dialog and export state
 * as a MutableState holder. It passes those holders down to TransfersScreenContent and the row
 * composables, whose callbacks set them. A non-null pending holder opens its dialog, and
 * confirming it launches a coroutine that calls the file transfer manager or circle service and
 * writes the outcome back into the same holders. Preview and playback loads check when they finish
 * that their transfer is still selected, and close their result otherwise.
 */
package app.renbero.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.circle.CircleGroupFileResult
import app.renbero.circle.CircleStateSummary
import app.renbero.file.IncomingPreviewPayload
import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary
import app.renbero.lan.AndroidLanPeerView
import app.renbero.lan.AndroidLanSnapshot
import app.renbero.mesh.PeerInfo
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.media.MediaKind
import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Grace period before a shared clear copy is removed. 300_000 ms is five minutes, counted from
 * when the active share file is replaced or the screen leaves composition.
 */
private const val EXTERNAL_SHARE_READ_GRACE_MS = 300_000L

// Transfers screen: reads the transfer and peer state, keeps the dialog and export state,
// and lays out the top bar, the content and the confirmation dialogs.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransfersScreen(
    onBack: () -> Unit,
    showBack: Boolean = true,
    bottomBar: @Composable () -> Unit = {}
) {
    val context = LocalContext.current
    // This cast assumes the application class is RenbeRoApp. Any other application class makes the
    // screen throw here.
    val app = context.applicationContext as RenbeRoApp
    // collectAsState subscribes to each flow while the screen is composed. A new list or snapshot
    // recomposes every part that reads .value.
    val outgoingState = app.fileTransferManager.outgoing.collectAsState()
    val incomingState = app.fileTransferManager.incoming.collectAsState()
    val lanSnapshotState = app.lanRuntime.snapshot.collectAsState()
    val peersState = app.meshEngine.peers.collectAsState()
    // Coroutines from this scope are cancelled when the screen leaves composition. The loads,
    // saves and forwards below are all started in it.
    val coroutineScope = rememberCoroutineScope()
    // The states the content, rows and callbacks write are passed on as MutableState; the
    // delegated vars below read and write the same holders.
    val exportMessageState = remember { mutableStateOf<String?>(null) }
    var exportMessage by exportMessageState
    // pendingExportState has no delegate. Only the content's save callback and
    // onCreateDocumentResult touch it, and both go through the holder.
    val pendingExportState = remember { mutableStateOf<IncomingTransferSummary?>(null) }
    val previewTransferState = remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var previewTransfer by previewTransferState
    val previewRenderedState = remember { mutableStateOf<RenderedIncomingPreview?>(null) }
    var previewRendered by previewRenderedState
    val previewErrorState = remember { mutableStateOf<String?>(null) }
    val loadingPreviewState = remember { mutableStateOf(false) }
    val activePlaybackState = remember { mutableStateOf<VerifiedMediaPlayback?>(null) }
    var activePlayback by activePlaybackState
    val playbackLoadingState = remember { mutableStateOf(false) }
    val playbackErrorState = remember { mutableStateOf<String?>(null) }
    val pendingDeletePreviewState = remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var pendingDeletePreview by pendingDeletePreviewState
    val pendingDeleteOutgoingState = remember { mutableStateOf<OutgoingTransferSummary?>(null) }
    var pendingDeleteOutgoing by pendingDeleteOutgoingState
    val pendingForwardState = remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var pendingForward by pendingForwardState
    // forwardSending is only read and written in this function and in the send helpers' sink
    // lambdas, so it needs no holder passed down.
    var forwardSending by remember { mutableStateOf(false) }
    val pendingExternalShareState = remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var pendingExternalShare by pendingExternalShareState
    val activeExternalShareFileState = remember { mutableStateOf<File?>(null) }
    var activeExternalShareFile by activeExternalShareFileState

    // The result callback hands the outcome to onExternalShareResult. That function can
    // replace activeExternalShareFile, which in turn schedules cleanup of the previous copy.
    val externalLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        onExternalShareResult(coroutineScope, activeExternalShareFileState, app, it)
    }
    // Keyed on the file. When the key changes or the screen is disposed, onDispose runs with the
    // file captured at that moment, so the old copy, not the new one, goes to cleanup.
    DisposableEffect(activeExternalShareFile) {
        val file = activeExternalShareFile
        onDispose {
            // Leave the receiving app time to read the shared copy before it is removed.
            if (file != null) {
                app.fileTransferManager.scheduleExternalShareCleanup(file, EXTERNAL_SHARE_READ_GRACE_MS)
            }
        }
    }
    // Same pattern for playback. A new activePlayback value, or leaving the screen, closes the
    // playback captured before it.
    DisposableEffect(activePlayback) {
        val playback = activePlayback
        onDispose {
            playback?.close()
        }
    }
    // Export asks the system for a destination document typed as generic binary.
    // onCreateDocumentResult receives a null uri when the user cancels the picker.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri ->
        onCreateDocumentResult(coroutineScope, pendingExportState, app, exportMessageState, uri)
    }

    // The content receives only the current list and snapshot values, but it gets the MutableState
    // holders themselves so that its callbacks can open dialogs and start loads.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.transfers_title)) }, navigationIcon = { BackNavigationIcon(showBack, onBack) }) },
        bottomBar = bottomBar
    ) { padding ->
        TransfersScreenContent(
            padding = padding,
            app = app,
            context = context,
            incoming = incomingState.value,
            lan = lanSnapshotState.value,
            outgoing = outgoingState.value,
            scope = coroutineScope,
            createDocument = exportLauncher,
            pendingExport = pendingExportState,
            preview = previewRenderedState,
            playback = activePlaybackState,
            previewTransfer = previewTransferState,
            previewLoading = loadingPreviewState,
            previewError = previewErrorState,
            playbackLoading = playbackLoadingState,
            playbackError = playbackErrorState,
            pendingForward = pendingForwardState,
            pendingExternalShare = pendingExternalShareState,
            pendingIncomingDelete = pendingDeletePreviewState,
            exportMessage = exportMessageState,
            pendingOutgoingDelete = pendingDeleteOutgoingState,
        )
    }

    // The preview dialog stays up while a transfer is selected. Dismissing it closes the rendered
    // bitmap and the playback before clearing them. Clearing previewTransfer also makes any load
    // still in flight discard its result.
    previewTransfer?.let { transfer ->
        IncomingPreviewDialog(
            name = transfer.displayName,
            loading = loadingPreviewState.value,
            preview = previewRendered,
            error = previewErrorState.value,
            playback = activePlayback,
            playbackLoading = playbackLoadingState.value,
            playbackError = playbackErrorState.value,
            onPlayback = {
                onPlayPreviewClicked(coroutineScope, previewTransferState, activePlaybackState, playbackLoadingState, playbackErrorState, app)
            },
            onDismiss = {
                previewRendered?.close()
                previewRendered = null
                activePlayback?.close()
                activePlayback = null
                previewTransfer = null
            }
        )
    }
    // Deleting a received file needs confirmation. Confirm deletes by fileId and closes the
    // dialog, and any dismissal only clears the pending transfer.
    pendingDeletePreview?.let { transfer ->
        AlertDialog(
            onDismissRequest = { pendingDeletePreview = null },
            confirmButton = {
                TextButton(onClick = {
                    app.fileTransferManager.deleteIncoming(transfer.fileId)
                    pendingDeletePreview = null
                }) { Text(stringResource(R.string.action_clear)) }
            },
            dismissButton = { TextButton(onClick = { pendingDeletePreview = null }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.transfer_delete_title, stringResource(R.string.transfer_kind_received))) },
            text = { Text(stringResource(R.string.transfer_delete)) }
        )
    }
    // One dialog covers both outgoing outcomes. canCancelOutgoing on the lifecycle picks cancel or
    // delete, and the same test picks the button text, so the label matches the action.
    pendingDeleteOutgoing?.let { transfer ->
        AlertDialog(
            onDismissRequest = { pendingDeleteOutgoing = null },
            confirmButton = {
                TextButton(onClick = {
                    if (canCancelOutgoing(transfer.lifecycle)) {
                        app.fileTransferManager.cancelOutgoing(transfer.fileId)
                    } else {
                        app.fileTransferManager.delete(transfer.fileId)
                    }
                    pendingDeleteOutgoing = null
                }) { Text(stringResource(if (canCancelOutgoing(transfer.lifecycle)) R.string.transfer_cancel else R.string.action_clear)) }
            },
            dismissButton = { TextButton(onClick = { pendingDeleteOutgoing = null }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.transfer_delete_title, stringResource(R.string.transfer_kind_outgoing))) },
            text = { Text(stringResource(R.string.transfer_delete)) }
        )
    }
    // Only peers with an authenticated announce, a signing public key and no block in the mesh
    // engine are offered. Both this list and the circle snapshot below are read again on every
    // recomposition of the dialog, not collected as flows.
    pendingForward?.let { transfer ->
        val peers = peersState.value
            .filter { it.authenticatedAnnounce && it.signingPublicKey != null && !app.meshEngine.isPeerBlocked(it.idHex()) }
        val circles = app.circleStateStore.snapshot()
        AlertDialog(
            onDismissRequest = { if (!forwardSending) pendingForward = null },
            confirmButton = {},
            dismissButton = {
                TextButton(
                    enabled = !forwardSending,
                    onClick = { pendingForward = null }
                ) { Text(stringResource(R.string.action_cancel)) }
            },
            title = { Text(stringResource(R.string.transfer_forward_title, transfer.displayName)) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(stringResource(R.string.transfer_forward_hint))
                    // During a send, the progress row replaces the whole recipient list. This also
                    // removes the other recipient buttons so a second forward cannot be tapped.
                    if (forwardSending) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.size(28.dp))
                            Text(stringResource(R.string.transfer_forward_preparing), modifier = Modifier.padding(start = 12.dp))
                        }
                    } else {
                    // With neither contacts nor circles available, only this notice is shown under
                    // the hint.
                    if (peers.isEmpty() && circles.isEmpty()) {
                        Text(stringResource(R.string.transfer_forward_no_recipients))
                    }
                    if (peers.isNotEmpty()) {
                        Text(stringResource(R.string.transfer_forward_contacts))
                        peers.forEach { peer ->
                            val label = peer.alias ?: peer.nickname ?: peer.idHex().take(8)
                            TextButton(
                                onClick = {
                                    forwardSending = true
                                    coroutineScope.launch {
                                        sendTransferToPeer(
                                            app = app,
                                            transfer = transfer,
                                            peer = peer,
                                            context = context,
                                            label = label,
                                            exportMessageSink = { exportMessage = it },
                                            pendingForwardSink = { pendingForward = it },
                                            forwardSendingSink = { forwardSending = it }
                                        )
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) { ContactButtonLabel(label, peer) }
                        }
                    }
                    if (circles.isNotEmpty()) {
                        Text(stringResource(R.string.transfer_forward_circles))
                        circles.forEach { circle ->
                            val label = circle.circleId.copyBytes().joinToString("") { "%02x".format(it) }.take(12)
                            TextButton(
                                onClick = {
                                    forwardSending = true
                                    coroutineScope.launch {
                                        sendTransferToCircle(
                                            app = app,
                                            circle = circle,
                                            transfer = transfer,
                                            context = context,
                                            label = label,
                                            exportMessageSink = { exportMessage = it },
                                            pendingForwardSink = { pendingForward = it },
                                            forwardSendingSink = { forwardSending = it }
                                        )
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) { CircleButtonLabel(context, label, circle) }
                        }
                    }
                    }
                }
            }
        )
    }
    pendingExternalShare?.let { transfer ->
        AlertDialog(
            onDismissRequest = { pendingExternalShare = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingExternalShare = null
                        coroutineScope.launch {
                            handleExternalShareConfirm(
                                app = app,
                                transfer = transfer,
                                context = context,
                                activeShareFaSink = { activeExternalShareFile = it },
                                externalLauncher = externalLauncher,
                                exportMessageSink = { exportMessage = it }
                            )
                        }
                    }
                ) { Text(stringResource(R.string.transfer_open_external)) }
            },
            dismissButton = { TextButton(onClick = { pendingExternalShare = null }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.transfer_external_grant_title)) },
            text = { Text(stringResource(R.string.transfer_external_grant_warning)) }
        )
    }
}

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

/**
 * The result code is not inspected. Whether the other app finished or the chooser was cancelled,
 * the active share copy is released the same way.
 */
private fun onExternalShareResult(scope: CoroutineScope, state: MutableState<File?>, app: RenbeRoApp, result: ActivityResult) {
    val file = readFile(state)
    if (file != null) {
        scope.launch { runExternalShareClosure(app, file, state) }
    }
}

/**
 * The pending export is cleared first, so it never outlives one picker round. A null uri (the user
 * cancelled) or a missing summary ends here without writing anything.
 */
private fun onCreateDocumentResult(
    scope: CoroutineScope,
    state: MutableState<IncomingTransferSummary?>,
    app: RenbeRoApp,
    messageState: MutableState<String?>,
    uri: Uri?,
) {
    val summary = readPendingIncoming(state)
    setIncomingSummaryA(state, null)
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
    // With no selected transfer there is nothing to play, and the click is dropped.
    val fileId = readSelectedIncoming(state)?.fileId ?: return
    val current = readPlayback(playbackState)
    // Before the launch, the old playback is closed and cleared, the busy flag is set and the
    // error is cleared. PlaybackLaunch then shows its spinner at once and no previous error
    // lingers.
    current?.close()
    setVerifiedPlayback(playbackState, null)
    setBusy(busyState, true)
    setTextA(errorState, null)
    scope.launch {
        runPlayPreviewClosure(fileId, app, state, playbackState, errorState, busyState)
    }
}

// Draws a single outgoing transfer row with its details, status,
// action button and a long-press dropdown menu.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TransferRow(
    transfer: OutgoingTransferSummary,
    onRetry: () -> Unit,
    onDeleteRequest: () -> Unit,
    onCopyDetails: () -> Unit,
) {
    // Menu visibility is remembered per row. Outgoing rows sit in a LazyColumn keyed by fileId, so
    // this state stays with its transfer when the list changes.
    var menuExpanded by remember { mutableStateOf(false) }
    val actionsLabel = stringResource(R.string.transfer_actions)
    Box(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {},
                    onLongClickLabel = actionsLabel,
                    onLongClick = { menuExpanded = true },
                )
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(transfer.displayName, style = MaterialTheme.typography.titleSmall)
                transfer.mediaKind?.let { kind ->
                    Text(
                        mediaKindLabel(kind),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Size goes through formatBytes, so 1_536 bytes reads "1.5 KiB". The peer id is
                // cut to its first 8 characters.
                Text(
                    stringResource(
                        R.string.transfer_details,
                        formatBytes(transfer.byteCount),
                        transfer.peerHex.take(8),
                        transfer.chunkCount,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                // The status text depends on both lifecycle and failure, while the colour below
                // uses the lifecycle alone. FAILED and EXPIRED get the error colour and every
                // other state gets primary.
                val statusLabel = stringResource(transferStatusResource(transfer.lifecycle, transfer.failure))
                Text(
                    statusLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (transfer.lifecycle == TransferLifecycle.FAILED ||
                        transfer.lifecycle == TransferLifecycle.EXPIRED
                    ) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                )
            }
            // The visible button opens the same confirmation as the menu entry. Its label follows
            // canCancelOutgoing, like the dialog's confirm button.
            TextButton(onClick = onDeleteRequest) {
                Text(
                    stringResource(
                        if (canCancelOutgoing(transfer.lifecycle)) {
                            R.string.transfer_cancel
                        } else {
                            R.string.transfer_delete
                        },
                    ),
                )
            }
        }
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // Retry appears only when canRetryOutgoing accepts this lifecycle and failure. Copy
            // details and cancel or delete are always listed.
            if (canRetryOutgoing(transfer.lifecycle, transfer.failure)) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_retry)) },
                    onClick = {
                        menuExpanded = false
                        onRetry()
                    },
                )
            }
            DropdownMenuItem(
                text = { Text(stringResource(R.string.transfer_copy_details)) },
                onClick = {
                    menuExpanded = false
                    onCopyDetails()
                },
            )
            DropdownMenuItem(
                text = {
                    Text(
                        stringResource(
                            if (canCancelOutgoing(transfer.lifecycle)) {
                                R.string.transfer_cancel
                            } else {
                                R.string.transfer_delete
                            },
                        ),
                    )
                },
                onClick = {
                    menuExpanded = false
                    onDeleteRequest()
                },
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun IncomingTransferRow(
    transfer: IncomingTransferSummary,
    onAccept: () -> Unit,
    onSave: () -> Unit,
    onPreview: () -> Unit,
    onForward: () -> Unit,
    onExternalShare: () -> Unit,
    onDeleteRequest: () -> Unit,
    onCopyDetails: () -> Unit,
) {
    var menuExpanded by remember { mutableStateOf(false) }
    // canAccept decides both whether the accept button shows and what a tap on the row does.
    val canAccept = canAcceptIncoming(transfer.lifecycle, transfer.failure)
    val actionsLabel = stringResource(R.string.transfer_actions)
    // Tap priority: accept when allowed; otherwise preview for a completed file with a media kind;
    // otherwise no click label, and the tap does nothing.
    val primaryActionLabel = if (canAccept) {
        stringResource(R.string.transfer_accept)
    } else if (transfer.completed && transfer.mediaKind != null) {
        stringResource(R.string.transfer_preview)
    } else {
        null
    }
    Box(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // Tap runs the primary action, long press opens the actions menu.
                .combinedClickable(
                    onClickLabel = primaryActionLabel,
                    onLongClickLabel = actionsLabel,
                    onLongClick = { menuExpanded = true },
                    onClick = {
                        if (canAccept) {
                            onAccept()
                        } else if (transfer.completed && transfer.mediaKind != null) {
                            onPreview()
                        }
                    },
                )
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(transfer.displayName, style = MaterialTheme.typography.titleSmall)
                transfer.mediaKind?.let { kind ->
                    Text(mediaKindLabel(kind), style = MaterialTheme.typography.labelSmall)
                }
                Text(
                    stringResource(
                        R.string.transfer_incoming_details,
                        formatBytes(transfer.byteCount),
                        transfer.peerHex.take(8),
                        transfer.storedChunks,
                        transfer.chunkCount,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = stringResource(transferStatusResource(transfer.lifecycle, transfer.failure)),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (transfer.lifecycle in setOf(TransferLifecycle.FAILED, TransferLifecycle.EXPIRED)) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                if (canAccept) {
                    TextButton(onClick = onAccept) {
                        Text(stringResource(R.string.transfer_accept))
                    }
                }
                // Save, and preview for files with a media kind, appear only once the transfer is
                // completed. Delete is always shown.
                if (transfer.completed) {
                    if (transfer.mediaKind != null) {
                        TextButton(onClick = onPreview) {
                            Text(stringResource(R.string.transfer_preview))
                        }
                    }
                    TextButton(onClick = onSave) {
                        Text(stringResource(R.string.transfer_save))
                    }
                }
                TextButton(onClick = onDeleteRequest) {
                    Text(stringResource(R.string.transfer_delete))
                }
            }
        }
        // The menu repeats the visible actions and adds forward and share with another app. Both
        // of these also need a completed transfer.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            if (canAccept) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_accept)) },
                    onClick = {
                        menuExpanded = false
                        onAccept()
                    },
                )
            }
            if (transfer.completed && transfer.mediaKind != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_preview)) },
                    onClick = {
                        menuExpanded = false
                        onPreview()
                    },
                )
            }
            if (transfer.completed) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_save)) },
                    onClick = {
                        menuExpanded = false
                        onSave()
                    },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_forward)) },
                    onClick = {
                        menuExpanded = false
                        onForward()
                    },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_share_external)) },
                    onClick = {
                        menuExpanded = false
                        onExternalShare()
                    },
                )
            }
            DropdownMenuItem(
                text = { Text(stringResource(R.string.transfer_copy_details)) },
                onClick = {
                    menuExpanded = false
                    onCopyDetails()
                },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.transfer_delete)) },
                onClick = {
                    menuExpanded = false
                    onDeleteRequest()
                },
            )
        }
    }
}

// Incoming media preview dialog: shows a loading state, an error,
// or a preview for each media kind.
@Composable
private fun IncomingPreviewDialog(
    name: String,
    loading: Boolean,
    preview: RenderedIncomingPreview?,
    error: String?,
    playback: VerifiedMediaPlayback?,
    playbackLoading: Boolean,
    playbackError: String?,
    onPlayback: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Both the close button and an outside tap call onDismiss, so every way of closing runs the
    // caller's cleanup of preview and playback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
        },
        title = { Text(name) },
        text = {
            when {
                loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    Text(
                        stringResource(R.string.transfer_preview_verifying),
                        modifier = Modifier.padding(start = 12.dp),
                    )
                }
                error != null -> Text(error, color = MaterialTheme.colorScheme.error)
                preview is RenderedIncomingPreview.Image -> Image(
                    bitmap = preview.bitmap.asImageBitmap(),
                    contentDescription = stringResource(
                        R.string.transfer_preview_image_description,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                // A video shows its thumbnail, its duration and the launch row until a playback
                // exists. The player then replaces all three.
                preview is RenderedIncomingPreview.Video -> Column {
                    playback?.let { PrivateMediaPlayback(it) }
                        ?: Image(
                            bitmap = preview.bitmap.asImageBitmap(),
                            contentDescription = stringResource(
                                R.string.transfer_preview_video_description,
                            ),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    if (playback == null) {
                        Text(
                            formatDuration(preview.durationMs),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        PlaybackLaunch(playbackLoading, playbackError, onPlayback)
                    }
                }
                // Audio keeps the waveform and duration visible and swaps only the launch row for
                // the player once playback is ready. An empty peak list shows a notice instead of
                // a blank canvas.
                preview is RenderedIncomingPreview.Audio -> Column {
                    if (preview.peaks.isEmpty()) {
                        Text(stringResource(R.string.transfer_preview_waveform_unavailable))
                    } else {
                        Waveform(preview.peaks)
                    }
                    Text(
                        formatDuration(preview.durationMs),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    playback?.let { PrivateMediaPlayback(it) }
                        ?: PlaybackLaunch(playbackLoading, playbackError, onPlayback)
                }
                // The text excerpt scrolls inside a fixed 320 dp box. A truncated excerpt ends
                // with a new line and an ellipsis.
                preview is RenderedIncomingPreview.Text -> Text(
                    preview.excerpt + if (preview.truncated) "\n…" else "",
                    modifier = Modifier
                        .height(320.dp)
                        .verticalScroll(rememberScrollState()),
                )
                preview is RenderedIncomingPreview.Unsupported -> Text(
                    stringResource(R.string.transfer_preview_unsupported),
                )
            }
        },
    )
}

// The playback launch row, the waveform canvas, the size and duration
// formatters, the media kind label and the small state accessors used by
// the transfers screen.

@Composable
internal fun PlaybackLaunch(loading: Boolean, playbackError: String?, onLaunchPlayback: () -> Unit) {
    // While loading, the spinner replaces the button, so no second request can be started from
    // here. After a failure, the error stays above the open button so the user can try again.
    if (loading) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(22.dp))
            Text(
                text = stringResource(R.string.transfer_playback_loading),
                modifier = Modifier.padding(start = 10.dp),
            )
        }
    } else {
        playbackError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onLaunchPlayback) { Text(stringResource(R.string.transfer_playback_open)) }
    }
}

@Composable
internal fun Waveform(bars: List<Float>) {
    val color = MaterialTheme.colorScheme.primary
    Canvas(modifier = Modifier.fillMaxWidth().height(96.dp)) {
        // With no bars the canvas stays blank, which also avoids dividing the width by zero.
        if (bars.isEmpty()) return@Canvas
        // Each bar gets an equal slot. For example, 10 bars on a 300 px canvas give slot 30, bar
        // centres at 15, 45, … 285, and a stroke width of 16.5 px. The stroke width never drops
        // under 2 px.
        val slot = size.width / bars.size
        bars.forEachIndexed { index, value ->
            val height = value.coerceIn(0f, 1f) * size.height * 0.45f
            val x = (index + 0.5f) * slot
            drawLine(color, Offset(x, size.height / 2f - height), Offset(x, size.height / 2f + height), max(2f, slot * 0.55f), StrokeCap.Round)
        }
    }
}

/**
 * Minutes are not wrapped into hours: 125_000 ms gives "2:05" and 3_725_000 ms gives "62:05".
 * Locale.ROOT keeps the same digits in every device locale.
 */
internal fun formatDuration(milliseconds: Long): String =
    String.format(Locale.ROOT, "%d:%02d", milliseconds / 60_000, milliseconds / 1_000 % 60)

/**
 * Uses binary units, checked from the largest down, with one decimal and a dot from Locale.US. For
 * example, 1_536 gives "1.5 KiB", 3_221_225_472 gives "3.0 GiB", and 1_023 stays "1023 B".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1_073_741_824L -> String.format(Locale.US, "%.1f GiB", bytes / 1_073_741_824.0)
    bytes >= 1_048_576L -> String.format(Locale.US, "%.1f MiB", bytes / 1_048_576.0)
    bytes >= 1_024L -> String.format(Locale.US, "%.1f KiB", bytes / 1_024.0)
    else -> "$bytes B"
}

@Composable
private fun mediaKindLabel(kind: MediaKind): String = when (kind) {
    MediaKind.IMAGE -> "🖼 " + stringResource(R.string.media_kind_image)
    MediaKind.VIDEO -> "🎬 " + stringResource(R.string.media_kind_video)
    MediaKind.AUDIO -> "🎵 " + stringResource(R.string.media_kind_audio)
    MediaKind.VIDEO_CIRCLE -> "⭕ " + stringResource(R.string.media_kind_video_circle)
    MediaKind.DOCUMENT -> "📄 " + stringResource(R.string.media_kind_document)
    MediaKind.OTHER -> "📎 " + stringResource(R.string.media_kind_other)
}

/**
 * The readers and setters below only read or write a holder's value and add no logic of their own.
 */
private fun readPeers(state: State<List<PeerInfo>>): List<PeerInfo> = state.value
private fun setIncomingSummaryA(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setTextA(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setIncomingSummaryB(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setRenderedPreview(
    state: MutableState<RenderedIncomingPreview?>,
    value: RenderedIncomingPreview?,
) {
    state.value = value
}
private fun setTextB(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setVerifiedPlayback(
    state: MutableState<VerifiedMediaPlayback?>,
    value: VerifiedMediaPlayback?,
) {
    state.value = value
}
private fun setTextC(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setIncomingSummaryC(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setOutgoingSummary(state: MutableState<OutgoingTransferSummary?>, value: OutgoingTransferSummary?) {
    state.value = value
}
private fun setIncomingSummaryD(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setIncomingSummaryE(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setFile(state: MutableState<File?>, value: File?) {
    state.value = value
}
private fun readOutgoingTransfers(state: State<List<OutgoingTransferSummary>>): List<OutgoingTransferSummary> =
    state.value
private fun readIncomingTransfers(state: State<List<IncomingTransferSummary>>): List<IncomingTransferSummary> =
    state.value
private fun readLanSnapshot(state: State<AndroidLanSnapshot>): AndroidLanSnapshot =
    state.value

@Composable
private fun TransfersScreenContent(
    padding: PaddingValues,
    app: RenbeRoApp,
    context: Context,
    incoming: List<IncomingTransferSummary>,
    lan: AndroidLanSnapshot,
    outgoing: List<OutgoingTransferSummary>,
    scope: CoroutineScope,
    createDocument: ManagedActivityResultLauncher<String, Uri?>,
    pendingExport: MutableState<IncomingTransferSummary?>,
    preview: MutableState<RenderedIncomingPreview?>,
    playback: MutableState<VerifiedMediaPlayback?>,
    previewTransfer: MutableState<IncomingTransferSummary?>,
    previewLoading: MutableState<Boolean>,
    previewError: MutableState<String?>,
    playbackLoading: MutableState<Boolean>,
    playbackError: MutableState<String?>,
    pendingForward: MutableState<IncomingTransferSummary?>,
    pendingExternalShare: MutableState<IncomingTransferSummary?>,
    pendingIncomingDelete: MutableState<IncomingTransferSummary?>,
    exportMessage: MutableState<String?>,
    pendingOutgoingDelete: MutableState<OutgoingTransferSummary?>,
) {
    Column(
        Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.transfers_policy_hint),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
            modifier = Modifier.padding(vertical = 12.dp),
        )
        Text(stringResource(R.string.lan_devices_title), style = MaterialTheme.typography.titleMedium)
        Text(lan.status, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha=0.65f))
        // Each discovered LAN device gets a row. Its text and button follow the pairing stage:
        // found, connected with a code to compare, or authenticated.
        lan.peers.forEach { peer ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(peer.displayName, style = MaterialTheme.typography.titleSmall)
                    Text(
                        when {
                            peer.authenticated -> stringResource(R.string.lan_pairing_confirmed)
                            // A connected peer with no pairing code yet shows six dashes in place
                            // of the code.
                            peer.connected -> stringResource(R.string.lan_compare_code, peer.pairingSas ?: "------")
                            else -> stringResource(R.string.lan_device_found)
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Already paired peers get no action button.
                if (!peer.authenticated) {
                    if (peer.connected) {
                        // Both pairing calls run on Dispatchers.IO in the screen's scope, off the
                        // main thread.
                        TextButton(onClick = { scope.launch(Dispatchers.IO) { confirmPairing(app, peer) } }) {
                            Text(stringResource(R.string.lan_confirm_pairing))
                        }
                    } else {
                        TextButton(onClick = { scope.launch(Dispatchers.IO) { startPairing(app, peer) } }) {
                            Text(stringResource(R.string.lan_start_pairing))
                        }
                    }
                }
            }
        }
        // The no-devices hint needs LAN to be enabled, so a disabled LAN shows only its status
        // line.
        if (lan.enabled && lan.peers.isEmpty()) {
            Text(stringResource(R.string.lan_no_devices), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha=0.6f), modifier = Modifier.padding(vertical = 6.dp))
        }
        // The incoming heading, the export or copy message and the outgoing heading are all drawn
        // inside this branch. With no incoming transfers, none of them appears.
        if (incoming.isNotEmpty()) {
            Text(stringResource(R.string.transfers_incoming), style = MaterialTheme.typography.titleMedium)
            incoming.forEach { transfer -> IncomingTransferRow(
                transfer = transfer,
                onAccept = { app.fileTransferManager.acceptIncoming(transfer.fileId) },
                onSave = { pendingExport.value = transfer; createDocument.launch(transfer.displayName) },
                onPreview = {
                    preview.value?.close(); preview.value = null
                    playback.value?.close(); playback.value = null
                    previewTransfer.value = transfer
                    previewLoading.value = true
                    previewError.value = null
                    playbackLoading.value = false
                    playbackError.value = null
                    scope.launch { loadPreview(transfer.fileId, app, transfer, previewTransfer, preview, previewError, previewLoading) }
                },
                onForward = { pendingForward.value = transfer },
                onExternalShare = { pendingExternalShare.value = transfer },
                onDeleteRequest = { pendingIncomingDelete.value = transfer },
                onCopyDetails = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val text = transfer.displayName + "\n" + transfer.fileId + "\nSHA-256: " + transfer.contentSha256Hex
                    clipboard.setPrimaryClip(ClipData.newPlainText(transfer.displayName, text))
                    exportMessage.value = context.getString(R.string.transfer_details_copied)
                },
            ) }
            exportMessage.value?.let { Text(it, style=MaterialTheme.typography.bodySmall, color=MaterialTheme.colorScheme.primary) }
            Text(stringResource(R.string.transfers_outgoing), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 14.dp))
        }
        // With no transfers at all, the empty notice is drawn and the outgoing list is skipped.
        if (outgoing.isEmpty() && incoming.isEmpty()) {
            Text(stringResource(R.string.transfers_empty), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), modifier = Modifier.padding(top = 24.dp))
            return@Column
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys by fileId keep each card's remembered menu state with its transfer as the list
            // changes. LazyColumn requires these keys to be unique.
            items(outgoing, key = { it.fileId }) { t ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        TransferRow(
                            transfer = t,
                            onRetry = { app.fileTransferManager.retryOutgoing(t) },
                            onDeleteRequest = { pendingOutgoingDelete.value = t },
                            onCopyDetails = {
                                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val text = t.displayName + "\n" + t.fileId + "\n" + t.peerHex
                                clipboard.setPrimaryClip(ClipData.newPlainText(t.displayName, text))
                                exportMessage.value = context.getString(R.string.transfer_details_copied)
                            },
                        )
                    }
                }
            }
        }
    }
}

// Back arrow of the top bar; nothing is drawn when the screen is a bottom-bar section.
@Composable
private fun BackNavigationIcon(showBack: Boolean, onBack: () -> Unit) {
    if (showBack) AccessibleBackButton(onBack)
}

// A forward recipient: the contact's label and whether its fingerprint is verified.
@Composable
private fun ContactButtonLabel(label: String, peer: PeerInfo) {
    // A tick marks contacts whose fingerprint is verified.
    Text(if (peer.fingerprintVerified) "$label ✓" else label)
}

// A forward recipient circle: its short id and member count.
@Composable
private fun CircleButtonLabel(context: Context, label: String, circle: CircleStateSummary) {
    // The label fills the format string with the short hex id and the circle's member count.
    Text(context.getString(R.string.transfer_forward_circle_label, label, circle.memberCount))
}

// Forwards a completed incoming file to one contact; the dialog closes and a message tells
// the outcome.
private suspend fun sendTransferToPeer(
    app: RenbeRoApp,
    transfer: IncomingTransferSummary,
    peer: PeerInfo,
    context: Context,
    label: String,
    exportMessageSink: (String?) -> Unit,
    pendingForwardSink: (IncomingTransferSummary?) -> Unit,
    forwardSendingSink: (Boolean) -> Unit,
) {
    // runCatching with getOrDefault(false) turns any exception from preparing or queueing into a
    // failed forward. The message and the state resets below therefore run after every attempt.
    val queued = runCatching {
        withContext(Dispatchers.IO) {
            // The offer is prepared fresh for this peer: reuseExisting is false, there is no
            // logical file id and no verified-circle trust, and progress is not reported.
            val offer = app.fileTransferManager.prepareForwardForQueue(
                peerHex = peer.idHex(),
                logicalFileId = null,
                trustedByVerifiedCircle = false,
                fileId = transfer.fileId,
                reuseExisting = false,
                onProgress = {},
            )
            // The Boolean returned by queuePreparedOffer is the outcome, with true meaning queued
            // for this peer id.
            app.fileTransferManager.queuePreparedOffer(peer.idHex(), offer)
        }
    }.getOrDefault(false)
    // The message is set first, then the dialog closes and forwardSending is cleared. The
    // recipient label is part of the message text.
    exportMessageSink(context.getString(if (queued) R.string.transfer_forward_queued else R.string.transfer_forward_failed, label))
    pendingForwardSink(null)
    forwardSendingSink(false)
}

// Forwards a completed incoming file to every member device of a circle.
private suspend fun sendTransferToCircle(
    app: RenbeRoApp,
    circle: CircleStateSummary,
    transfer: IncomingTransferSummary,
    context: Context,
    label: String,
    exportMessageSink: (String?) -> Unit,
    pendingForwardSink: (IncomingTransferSummary?) -> Unit,
    forwardSendingSink: (Boolean) -> Unit,
) {
    // Any exception counts as PREPARATION_FAILED, and every result other than QUEUED is reported
    // as a failed forward.
    val result = runCatching { app.circleGroupFileService.forwardIncoming(circle.circleId, transfer.fileId) }
        .getOrDefault(CircleGroupFileResult.PREPARATION_FAILED)
    exportMessageSink(
        context.getString(
            if (result == CircleGroupFileResult.QUEUED) R.string.transfer_forward_queued else R.string.transfer_forward_failed,
            label,
        ),
    )
    pendingForwardSink(null)
    forwardSendingSink(false)
}

// Exports a clear copy for another app and hands it over with a read grant. The copy is kept
// as the active share file, whose replacement or disposal schedules its cleanup.
private suspend fun handleExternalShareConfirm(
    app: RenbeRoApp,
    transfer: IncomingTransferSummary,
    context: Context,
    activeShareFaSink: (File?) -> Unit,
    externalLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    exportMessageSink: (String?) -> Unit,
) {
    // exportForShare writes a clear copy. If it throws, getOrNull gives null and the share-failed
    // message ends the attempt.
    val file = runCatching { app.fileTransferManager.exportForShare(transfer.fileId, transfer.displayName) }.getOrNull()
    if (file == null) {
        exportMessageSink(context.getString(R.string.transfer_share_failed))
        return
    }
    // The copy becomes the active share file before the chooser opens. The activity result can
    // then match it, and any earlier copy is handed to cleanup by the disposal effect.
    activeShareFaSink(file)
    // The authority is the package name plus ".files", which has to match the FileProvider
    // declared for the app.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
    // The MIME type comes from detectedMime. The read grant covers the content uri carried in
    // EXTRA_STREAM.
    val send = Intent(Intent.ACTION_SEND)
        .setType(transfer.detectedMime)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The chooser lets the user pick the receiving app. Its result returns through
    // externalLauncher to onExternalShareResult.
    externalLauncher.launch(Intent.createChooser(send, transfer.displayName))
}

// The other app is done with the shared copy: dropping it from the state disposes it, which
// schedules its removal after the read grace.
private fun runExternalShareClosure(app: RenbeRoApp, file: File, state: MutableState<File?>) {
    // Only the copy that is still active is cleared, so a late result from an older share cannot
    // drop a newer one.
    if (readFile(state) == file) setFile(state, null)
}

// Writes the clear file into the document the user chose.
private suspend fun runCreateDocumentClosure(
    app: RenbeRoApp,
    summary: IncomingTransferSummary,
    uri: Uri,
    messageState: MutableState<String?>,
) {
    // Any failure makes saved false, including a null output stream from the resolver, which
    // requireNotNull turns into an exception.
    val saved = runCatching {
        val file = app.fileTransferManager.exportForShare(summary.fileId, summary.displayName)
        try {
            withContext(Dispatchers.IO) {
                requireNotNull(app.contentResolver.openOutputStream(uri)).use { out -> file.inputStream().use { it.copyTo(out) } }
            }
        } finally {
            // The temporary clear copy is deleted whether or not writing it into the document
            // succeeded.
            file.delete()
        }
    }.isSuccess
    // This runs outside composition, so the message comes from app.getString rather than
    // stringResource.
    setTextB(messageState, app.getString(if (saved) R.string.transfer_saved else R.string.transfer_save_failed))
}

// Loads the verified clear bytes of the selected file into a playback; a failure is shown.
private suspend fun runPlayPreviewClosure(
    fileId: String,
    app: RenbeRoApp,
    state: MutableState<IncomingTransferSummary?>,
    playbackState: MutableState<VerifiedMediaPlayback?>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
) {
    val loaded = runCatching {
        withContext(Dispatchers.IO) {
            // The payload is capped at PREVIEW_MAX_BYTES and turned into a playback on
            // Dispatchers.IO.
            VerifiedMediaPlayback.from(app.fileTransferManager.loadIncomingPreview(fileId, PREVIEW_MAX_BYTES))
        }
    }
    // A result for a transfer that is no longer selected is closed, not shown.
    if (readSelectedIncoming(state)?.fileId != fileId) {
        loaded.getOrNull()?.close()
    } else {
        // An exception without a message falls back to the generic preview-failed string.
        loaded.onSuccess { setVerifiedPlayback(playbackState, it) }
            .onFailure { setTextC(errorState, it.message ?: app.getString(R.string.transfer_preview_failed)) }
    }
    // The busy flag is cleared in every case, so the launch row comes back after a success, a
    // failure or a stale result.
    setBusy(busyState, false)
}

// Loads, verifies and renders the preview of an incoming file.
private suspend fun loadPreview(
    fileId: String,
    app: RenbeRoApp,
    transfer: IncomingTransferSummary,
    previewTransfer: MutableState<IncomingTransferSummary?>,
    preview: MutableState<RenderedIncomingPreview?>,
    previewError: MutableState<String?>,
    previewLoading: MutableState<Boolean>,
) {
    val rendered = runCatching {
        withContext(Dispatchers.IO) {
            // use closes the payload once renderPreview returns or throws. Both loading and
            // rendering run on Dispatchers.IO.
            app.fileTransferManager.loadIncomingPreview(fileId, PREVIEW_MAX_BYTES).use { renderPreview(it) }
        }
    }
    // The whole summary is compared here, while the playback load compares only fileId. A
    // dismissed dialog or a preview opened for another row makes this result stale, and its bitmap
    // is closed instead of shown.
    if (readSelectedIncoming(previewTransfer) != transfer) {
        rendered.getOrNull()?.close()
    } else {
        rendered.onSuccess { setRenderedPreview(preview, it) }
            .onFailure { setTextB(previewError, it.message ?: app.getString(R.string.transfer_preview_failed)) }
    }
    // Cleared in every case, so the dialog leaves its loading state even for a stale or failed
    // load.
    setLoading(previewLoading, false)
}

// Renders verified clear bytes by media kind; an undecodable file is Unsupported.
private fun renderPreview(payload: IncomingPreviewPayload): RenderedIncomingPreview {
    // The clear bytes are taken once from the payload. They are zeroed in the finally block below,
    // whichever branch returns or throws.
    val bytes = payload.consume()
    try {
        return when (payload.mediaKind) {
            // decodeByteArray returns null for bytes it cannot decode, and that maps to
            // Unsupported.
            MediaKind.IMAGE -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?.let { RenderedIncomingPreview.Image(it) } ?: RenderedIncomingPreview.Unsupported
            MediaKind.VIDEO, MediaKind.VIDEO_CIRCLE -> {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(ByteArrayMediaDataSource(bytes))
                    // A null frame and a RuntimeException from the retriever both yield
                    // Unsupported. release runs in every case.
                    retriever.frameAtTime?.let {
                        // The last argument is true only for VIDEO_CIRCLE.
                        RenderedIncomingPreview.Video(it, payload.durationMs, payload.mediaKind == MediaKind.VIDEO_CIRCLE)
                    } ?: RenderedIncomingPreview.Unsupported
                } catch (e: RuntimeException) {
                    RenderedIncomingPreview.Unsupported
                } finally {
                    retriever.release()
                }
            }
            // Each peak byte is read as unsigned and scaled to 0..1: 0x00 gives 0.0, 0x80 gives
            // about 0.502 and 0xff gives 1.0.
            MediaKind.AUDIO -> RenderedIncomingPreview.Audio(
                payload.waveformPeaks.map { (it.toInt() and 0xff) / 255f },
                payload.durationMs,
            )
            // Documents and other files get a preview only when detectedMime starts with "text/".
            // Their bytes are decoded as UTF-8.
            MediaKind.DOCUMENT, MediaKind.OTHER -> if (payload.detectedMime.startsWith("text/")) {
                val text = bytes.decodeToString()
                // At most PREVIEW_TEXT_CHARS characters are kept, and truncated is true only when
                // more text remained. For example, 25_000 characters give 20_000 shown and true.
                RenderedIncomingPreview.Text(text.take(PREVIEW_TEXT_CHARS), text.length > PREVIEW_TEXT_CHARS)
            } else {
                RenderedIncomingPreview.Unsupported
            }
        }
    } finally {
        // Zeroing the array after rendering leaves no clear copy of the file in this buffer.
        bytes.fill(0)
    }
}

// Serves a video's clear bytes to MediaMetadataRetriever without writing them to disk.
private class ByteArrayMediaDataSource(private val bytes: ByteArray) : MediaDataSource() {
    /**
     * Returns -1 at or past the end, which tells the retriever the stream is over. Otherwise it
     * copies what fits: a read of size 32 at position 90 of 100 bytes copies 10 and returns 10.
     */
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= bytes.size) return -1
        val count = minOf(size.toLong(), bytes.size - position).toInt()
        // position.toInt() cannot overflow here because position is below bytes.size.
        System.arraycopy(bytes, position.toInt(), buffer, offset, count)
        return count
    }

    override fun getSize(): Long = bytes.size.toLong()

    /**
     * Holds no resource of its own. The array is zeroed afterwards by renderPreview.
     */
    override fun close() {}
}

/** Previews verify the whole file in memory, so they are capped at 32 MiB. */
private const val PREVIEW_MAX_BYTES = 33_554_432

/** A text preview shows this many characters at most. */
private const val PREVIEW_TEXT_CHARS = 20_000

// Connects to a discovered LAN device so both screens show the pairing code.
private fun startPairing(app: RenbeRoApp, peer: AndroidLanPeerView) {
    // Called on Dispatchers.IO from the LAN device row.
    app.lanRuntime.connect(peer.peerIdHex)
}

// Confirms the pairing code the user compared on both devices.
private fun confirmPairing(app: RenbeRoApp, peer: AndroidLanPeerView) {
    // pairingSas is passed as it stood in the snapshot the row was drawn from, and it may be null.
    app.lanRuntime.confirm(peer.peerIdHex, peer.pairingSas)
}
