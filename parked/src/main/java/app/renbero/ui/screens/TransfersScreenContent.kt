package app.renbero.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary
import app.renbero.lan.AndroidLanSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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
        lan.peers.forEach { peer ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(peer.displayName, style = MaterialTheme.typography.titleSmall)
                    Text(
                        when {
                            peer.authenticated -> stringResource(R.string.lan_pairing_confirmed)
                            // A connected but unconfirmed peer may not have a pairing code yet, so
                            // a fixed dash placeholder keeps the label from showing an empty code.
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
                        // Pairing calls run on the IO dispatcher so network and storage work stays
                        // off the main thread.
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
        // The empty-devices hint appears only while LAN is enabled. Otherwise the status line
        // alone explains the absence of peers.
        if (lan.enabled && lan.peers.isEmpty()) {
            Text(stringResource(R.string.lan_no_devices), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha=0.6f), modifier = Modifier.padding(vertical = 6.dp))
        }
        if (incoming.isNotEmpty()) {
            Text(stringResource(R.string.transfers_incoming), style = MaterialTheme.typography.titleMedium)
            // Each incoming transfer row is built from the transfer captured in its own lambda, so
            // callbacks never act on a different list entry.
            incoming.forEach { transfer -> IncomingTransferRow(
                transfer = transfer,
                onAccept = { app.fileTransferManager.acceptIncoming(transfer.fileId) },
                onExport = { pendingExport.value = transfer; createDocument.launch(transfer.displayName) },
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
                onDeleteRequested = { pendingIncomingDelete.value = transfer },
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
        // With nothing in either list, the empty hint replaces everything below, and the early
        // return means the lazy list is never composed.
        if (outgoing.isEmpty() && incoming.isEmpty()) {
            Text(stringResource(R.string.transfers_empty), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), modifier = Modifier.padding(top = 24.dp))
            return@Column
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // fileId is the item key, so rows keep their state across reorders. Duplicate file ids
            // in the outgoing list would make the lazy list throw.
            items(outgoing, key = { it.fileId }) { t ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        // The fixed height keeps every card's top row the same size whatever the
                        // title lengths are.
                        Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(t.displayName, style = MaterialTheme.typography.titleSmall)
                                Text(t.chatTitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha=0.6f))
                                Text(t.statusLabel(), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                            }
                            // Delete only records the pending transfer. The actual removal waits
                            // on a confirmation handled elsewhere.
                            TextButton(onClick = { pendingOutgoingDelete.value = t }) { Text(stringResource(R.string.transfer_delete_action)) }
                        }
                        // Retry is offered only when the summary reports canRetry.
                        if (t.canRetry) {
                            TextButton(onClick = { app.fileTransferManager.retryOutgoing(t) }, modifier = Modifier.align(Alignment.End)) {
                                Text(stringResource(R.string.transfer_retry_action))
                            }
                        }
                    }
                }
            }
        }
    }
}
