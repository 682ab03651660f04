package app.renbero.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import app.renbero.RenbeRoApp
import app.renbero.R

/**
 * Prepares a picked file for DM transfer to the peer and reports the outcome
 * in the preparation message.
 */
suspend fun prepareFilePickedMessage(
    app: RenbeRoApp,
    uri: Uri,
    peerHex: String,
    context: Context,
    filePreparationMessage: MutableState<String?>,
) {
    // Any throwable is caught here, cancellation included, and reported as text rather than
    // rethrown.
    runCatching {
        app.fileTransferManager.prepare(uri, peerHex)
    }.onSuccess { offer ->
        filePreparationMessage.value = context.getString(R.string.file_prepared, offer.displayName)
    }.onFailure { err ->
        val reason = err.message ?: context.getString(R.string.file_unknown_error)
        // The unknown-error string stands in when the exception carries no message, so the failure
        // line always has a reason.
        filePreparationMessage.value = context.getString(R.string.file_prepare_failed, reason)
    }
}
