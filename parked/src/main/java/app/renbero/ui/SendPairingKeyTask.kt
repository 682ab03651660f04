/*
 * Wraps one request for a transfer's file in a suspend call that never throws; whether it succeeds
 * or fails, it only updates the three UI states the caller passes in.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.protocol.toHex
import app.renbero.delivery2.PeerInfo
import app.renbero.transfer.IncomingTransferSummary

/**
 * Sends a file request for `device.fileId` to `keyHolder.peerId`, reports the
 * result in [statusMessage], then clears loading and any error.
 */
internal class SendPairingKeyTask(
    private val app: RenbeRoApp,
    private val device: IncomingTransferSummary,
    private val keyHolder: PeerInfo,
    private val context: Context,
    private val deviceName: String,
    private val statusMessage: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val result = runCatching {
            app.transfers.sendFileRequest(device.fileId, keyHolder.peerId.toHex())
        }
        result.onSuccess { statusMessage.value = context.getString(R.string.offline_key_waiting, deviceName) }
        // Unlike the success text, the failure text does not include the exception's message or
        // the device name.
        result.onFailure { statusMessage.value = context.getString(R.string.offline_key_request_failed) }
        // This runs after either outcome, so loading ends even when the request failed.
        loading.value = false
        errorState.value = null
    }
}
