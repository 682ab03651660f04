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
import app.renbero.file.OutgoingTransferSummary
import app.renbero.shared.file.TransferLifecycle

// Draws a single outgoing transfer row with its details, status,
// action button and a long-press dropdown menu.
@Composable
private fun TransferRow(
    transfer: OutgoingTransferSummary,
    onRetry: () -> Unit,
    onDeleteRequest: () -> Unit,
    onCopyDetails: () -> Unit,
) {
    // Menu visibility is kept per row by remember, so each row's long-press menu opens
    // independently and resets if the row leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }
    val actionsLabel = stringResource(R.string.transfer_actions)
    // The Box lets the DropdownMenu anchor to the row; the menu is a sibling of the Row so it
    // overlays rather than taking layout space.
    Box(Modifier.fillMaxWidth()) {
        // onClick is an empty lambda because combinedClickable requires one; only the long press
        // does anything, and onLongClickLabel gives accessibility services a name for that action.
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
            // Weight 1f lets the text column take the leftover width so the action button stays at
            // its natural size on the right.
            Column(Modifier.weight(1f)) {
                Text(transfer.displayName, style = MaterialTheme.typography.titleSmall)
                transfer.mediaKind?.let { kind ->
                    Text(
                        mediaKindLabel(kind),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Only the first 8 characters of peerHex are shown; take returns the whole string
                // when it is shorter, so short values do not throw.
                Text(
                    stringResource(
                        R.string.transfer_details,
                        formatBytes(transfer.byteCount),
                        transfer.peerHex.take(8),
                        transfer.chunkCount,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                val statusLabel = stringResource(transferStatusResource(transfer.lifecycle, transfer.failure))
                // FAILED and EXPIRED use the error colour; every other lifecycle uses primary.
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
            // The button and the last menu item use the same canCancelOutgoing check, so both
            // always show the same label and call the same onDeleteRequest.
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
            // Retry appears only when canRetryOutgoing accepts both the lifecycle and the failure,
            // so a failed transfer can still hide it depending on its failure value.
            if (canRetryOutgoing(transfer.lifecycle, transfer.failure)) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.transfer_retry)) },
                    onClick = {
                        menuExpanded = false
                        onRetry()
                    },
                )
            }
            // Every menu item sets menuExpanded to false before its callback, so the menu closes
            // even if the callback removes or changes this row.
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
