/*
 * Sends a file request for the incoming transfer, keyed by the peer id in hex, and reports through
 * continuation whether account creation started or failed.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.R
import app.renbero.protocol.toHex

internal suspend fun KeyRegistrationAction(
    api: FileTransfer,
    request: RenbeRoMainActivity.IncomingTransfer,
    keyBytes: RosterSelfProfile.PeerExportInline,
    continuation: (String) -> Unit,
    context: Context,
    accountName: String,
    busyFlow: MutableState<Unit?>,
    resultFlow: MutableState<Boolean?>,
) {
    val result = runCatching { api.sendFileRequest(request.fileId, keyBytes.peerId.toHex()) }
    if (result.isSuccess) {
        continuation(context.getString(R.string.account_status_creating_via, accountName))
        busyFlow.value = null
    }
    if (result.exceptionOrNull() != null) continuation(context.getString(R.string.account_status_create_failed))
    // This is set to false on either outcome, while busyFlow is cleared to null only on success.
    resultFlow.value = false
}
