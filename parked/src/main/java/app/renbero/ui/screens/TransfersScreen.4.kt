package app.renbero.ui.screens

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R
import app.renbero.file.IncomingTransferSummary
import app.renbero.shared.file.TransferLifecycle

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
    // Accept is offered only while canAcceptIncoming allows it for this lifecycle and failure, and
    // the same flag gates the tap action, the Accept button and the Accept menu item, so all three
    // appear or vanish together.
    val canAccept = canAcceptIncoming(transfer.lifecycle, transfer.failure)
    val actionsLabel = stringResource(R.string.transfer_actions)
    // The accessibility click label must name what a tap does. It is null exactly when onClick
    // does nothing, so a row that is neither acceptable nor a completed media file announces no
    // click action.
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
                // Only FAILED and EXPIRED use the error colour. Every other lifecycle, including
                // one with a failure value, is drawn in the primary colour.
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
                // Preview, Save, Forward and external share all require a completed transfer, and
                // Preview additionally needs a known mediaKind. The inline buttons omit Forward
                // and share, which are reachable only through the long-press menu.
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
                // Delete is always available, whatever the lifecycle, both inline and in the menu.
                // It sends a request through onDeleteRequest rather than deleting here.
                TextButton(onClick = onDeleteRequest) {
                    Text(stringResource(R.string.transfer_delete))
                }
            }
        }
        // The menu is a sibling of the Row inside the same Box, so it anchors to the row's bounds.
        // It opens only on long press.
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
            // Copy details has no precondition, so the menu always holds at least Copy details and
            // Delete.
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
