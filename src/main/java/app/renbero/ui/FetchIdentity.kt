package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.AttachmentSyncVolume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the attachment sync volume on the IO dispatcher into [mutableState2].
 *
 * A failure is shown through [mutableState3]; [mutableState4] is reset to false in every case.
 */
internal suspend fun fetchIdentity(
    sessionId: String,
    context: Context,
    app: RenbeRoApp,
    repository: AccountApi,
    mutableState: MutableState<Boolean?>,
    mutableState2: MutableState<AttachmentSyncVolume?>,
    mutableState3: MutableState<String?>,
    mutableState4: MutableState<Boolean?>,
) {
    try {
        // The job receives the first flag state as well, so it may update that state while running
        // off the main thread.
        mutableState2.value =
            withContext(
                Dispatchers.IO,
                LoadAttachmentsJob(
                    sessionId,
                    context,
                    app,
                    repository,
                    mutableState, null,
                ) as suspend CoroutineScope.() -> AttachmentSyncVolume,
            )
    } catch (exception: Exception) {
        // On failure the previous volume stays in the second state.
        mutableState3.value = exception.errorMessageOf()
    } finally {
        // Always cleared, whichever path exits the block.
        mutableState4.writeFlag(false)
    }
}
