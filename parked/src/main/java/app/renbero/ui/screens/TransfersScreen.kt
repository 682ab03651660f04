package app.renbero.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary
import java.io.File
import kotlinx.coroutines.launch

/**
 * Delay before a file handed to another app is cleaned up: 300_000 ms is five minutes.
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
    val outgoingState = app.fileTransferManager.outgoing.collectAsState()
    val incomingState = app.fileTransferManager.incoming.collectAsState()
    val lanSnapshotState = app.lanRuntime.snapshot.collectAsState()
    val peersState = app.meshEngine.peers.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    var exportedPath by remember { mutableStateOf<String?>(null) }
    var exportMessage by remember { mutableStateOf<String?>(null) }
    var previewTransfer by remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var previewRendered by remember { mutableStateOf<RenderedIncomingPreview?>(null) }
    var previewDisplayName by remember { mutableStateOf<String?>(null) }
    var loadingPreview by remember { mutableStateOf(false) }
    var activePlayback by remember { mutableStateOf<VerifiedMediaPlayback?>(null) }
    var showProtectedPreview by remember { mutableStateOf(false) }
    var previewPath by remember { mutableStateOf<String?>(null) }
    var pendingDeletePreview by remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var pendingDeleteOutgoing by remember { mutableStateOf<OutgoingTransferSummary?>(null) }
    var pendingForward by remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var forwardSending by remember { mutableStateOf(false) }
    var pendingExternalShare by remember { mutableStateOf<IncomingTransferSummary?>(null) }
    var activeExternalShareFile by remember { mutableStateOf<File?>(null) }

    // The result callback hands the outcome to handleExternalShareResult. That function can
    // replace activeExternalShareFile, which in turn schedules cleanup of the previous copy.
    val externalLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        handleExternalShareResult(
            coroutineScope = coroutineScope,
            activeShareFaSink = { activeExternalShareFile = it },
            app = app,
            result = it
        )
    }
    // Keyed on the shared file, so when it changes or the screen leaves composition, onDispose
    // runs with the file captured at that moment rather than the current value. Each shared copy
    // is scheduled for cleanup once, when it is replaced or when the screen goes away.
    DisposableEffect(activeExternalShareFile) {
        val file = activeExternalShareFile
        onDispose {
            // Leave the receiving app time to read the shared copy before it is removed.
            if (file != null) {
                app.fileTransferManager.scheduleExternalShareCleanup(file, EXTERNAL_SHARE_READ_GRACE_MS)
            }
        }
    }
    // Keyed on the playback, so replacing it or leaving the screen closes the old instance
    // captured here. Setting activePlayback to a new value is enough to release the previous one.
    DisposableEffect(activePlayback) {
        val playback = activePlayback
        onDispose {
            playback?.close()
        }
    }
    // Export asks the system for a destination document typed as generic binary. handleExportUri
    // receives a null uri when the user cancels the picker.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri ->
        handleExportUri(
            coroutineScope = coroutineScope,
            exportedPathSink = { exportedPath = it },
            app = app,
            exportMessageSink = { exportMessage = it },
            uri = uri
        )
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.transfers_title)) }, navigationIcon = { BackNavigationIcon(showBack, onBack) }) },
        bottomBar = bottomBar
    ) { padding ->
        TransfersScreenContent(
            padding = padding,
            outgoing = outgoingState.value,
            app = app,
            context = context,
            lanSnapshot = lanSnapshotState.value,
            coroutineScope = coroutineScope,
            incoming = incomingState.value,
            exportLauncher = exportLauncher,
            exportedPath = exportedPath,
            exportedPathSink = { exportedPath = it },
            previewRendered = previewRendered,
            previewRenderedSink = { previewRendered = it },
            activePlayback = activePlayback,
            activePlaybackSink = { activePlayback = it },
            previewTransfer = previewTransfer,
            previewTransferSink = { previewTransfer = it },
            loadingPreview = loadingPreview,
            loadingPreviewSink = { loadingPreview = it },
            previewDisplayName = previewDisplayName,
            previewDisplayNameSink = { previewDisplayName = it },
            showProtectedPreview = showProtectedPreview,
            showProtectedPreviewSink = { showProtectedPreview = it },
            previewPath = previewPath,
            previewPathSink = { previewPath = it },
            pendingForward = pendingForward,
            pendingForwardSink = { pendingForward = it },
            pendingExternalShare = pendingExternalShare,
            pendingExternalShareSink = { pendingExternalShare = it },
            pendingDeletePreview = pendingDeletePreview,
            pendingDeletePreviewSink = { pendingDeletePreview = it },
            exportMessage = exportMessage,
            exportMessageSink = { exportMessage = it },
            pendingDeleteOutgoing = pendingDeleteOutgoing,
            pendingDeleteOutgoingSink = { pendingDeleteOutgoing = it }
        )
    }

    // The preview dialog shows while previewTransfer is non-null. Dismissing it closes both the
    // rendered preview and the playback before clearing them, so nothing that was opened is left
    // unreleased. previewTransfer is cleared last, which removes the dialog.
    previewTransfer?.let { transfer ->
        IncomingPreviewDialog(
            title = transfer.displayName,
            loading = loadingPreview,
            rendered = previewRendered,
            previewName = previewDisplayName,
            activePlayback = activePlayback,
            showProtectedPreview = showProtectedPreview,
            previewPath = previewPath,
            onShare = {
                sharePreview(
                    coroutineScope = coroutineScope,
                    transfer = transfer,
                    previewTransferSink = { previewTransfer = it },
                    activePlaybackSink = { activePlayback = it },
                    showProtectedPreviewSink = { showProtectedPreview = it },
                    previewPathSink = { previewPath = it },
                    app = app
                )
            },
            onDismiss = {
                previewRendered?.close()
                previewRendered = null
                activePlayback?.close()
                activePlayback = null
                showProtectedPreview = false
                previewPath = null
                previewDisplayName = null
                previewTransfer = null
            }
        )
    }
    // Deletion happens only after this confirmation. Dismissing or cancelling just clears the
    // pending item.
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
    // The same button either cancels or clears, depending on the lifecycle. canCancelOutgoing is
    // checked both when the label is drawn and when the click runs. If the lifecycle changes while
    // the dialog is open, the click follows the current state.
    pendingDeleteOutgoing?.let { transfer ->
        AlertDialog(
            onDismissRequest = { pendingDeleteOutgoing = null },
            confirmButton = {
                TextButton(onClick = {
                    if (canCancelOutgoing(transfer.lifecycle)) {
                        // An outgoing transfer that can still be cancelled is cancelled rather
                        // than deleted.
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
    // Recipients are recomputed on every recomposition. A peer is listed only if its announce is
    // authenticated, it has a signing key, and it is not blocked. Peers that fail any check never
    // appear as targets.
    pendingForward?.let { transfer ->
        val peers = peersState.value
            .filter { it.authenticatedAnnounce && it.signingPublicKey != null && !app.meshEngine.isPeerBlocked(it.idHex()) }
        // The circle list is a snapshot read during composition. Changes to the store show up only
        // when something else causes this dialog to recompose.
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
                    if (forwardSending) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.size(28.dp))
                            Text(stringResource(R.string.transfer_forward_preparing), modifier = Modifier.padding(start = 12.dp))
                        }
                    } else {
                    // The no-recipients text shows only when both lists are empty. Otherwise one
                    // or both of the sections below fill the dialog.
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
                        // The label is the first 12 hex characters of the circle id, taken from
                        // the first 6 bytes. For example, bytes 0x0a 0xff … become "0aff…".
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
    // The dialog is cleared before the coroutine starts. A second tap cannot start a second share,
    // and the launch does not depend on the dialog staying in composition.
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
