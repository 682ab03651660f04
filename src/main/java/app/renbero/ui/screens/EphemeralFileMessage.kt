/*
 * Suspends while the file transfer manager prepares an ephemeral file offer for a peer, then
 * writes a localized success or failure line into the shared preparation-message state.
 */
package app.renbero.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import app.renbero.RenbeRoApp
import app.renbero.R

import java.io.File

/**
 * Prepares an ephemeral file offer for the peer and reports the outcome
 * in the preparation message.
 */
suspend fun prepareEphemeralFileMessage(
    app: RenbeRoApp,
    file: File,
    peerHex: String,
    context: Context,
    filePreparationMessage: MutableState<String?>,
) {
    // runCatching routes any Throwable from the prepare call into onFailure, so the error is shown
    // to the user and not thrown to the caller.
    runCatching {
        app.fileTransferManager.prepareEphemeralFile(file, peerHex)
    }.onSuccess { offer ->
        filePreparationMessage.value = context.getString(R.string.file_prepared, offer.displayName)
    }.onFailure { err ->
        val reason = err.message ?: context.getString(R.string.file_unknown_error)
        // When the exception has no message, the reason falls back to the file_unknown_error
        // string.
        filePreparationMessage.value = context.getString(R.string.file_prepare_failed, reason)
    }
}
