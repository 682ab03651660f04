package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import java.io.File

/**
 * Imports [file] under [name] and writes the outcome into [status]:
 * the imported display name on success, the error message
 * (falling back to `unknown_error`) on failure.
 */
internal class ImportDatabaseTask(
    private val app: RenbeRoApp,
    private val file: File,
    private val name: String,
    private val context: Context,
    private val status: MutableState<String>,
) {
    /**
     * runCatching also catches CancellationException, so a cancelled import is reported as a
     * failure in status instead of propagating.
     */
    suspend operator fun invoke() {
        val result = runCatching { app.transfers.importDatabaseAndPullHistory(file, name) }
        result.onSuccess { status.value = context.getString(R.string.imported_database, it.displayName) }
        result.onFailure {
            // A failure without a message still yields readable text through the unknown_error
            // fallback.
            status.value = context.getString(
                R.string.import_error,
                it.message ?: context.getString(R.string.unknown_error),
            )
        }
    }
}
