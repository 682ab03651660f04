package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import kotlinx.coroutines.delay
import java.io.File

private suspend fun TempFileCleaner(
    app: RenbeRoApp,
    file: File,
    fileState: MutableState<File?>,
) {
    // Waits five minutes so the share target can still read the file.
    delay(5 * 60 * 1000L)
    app.fileService().deleteExternalShareFile(file)
    // Clears the state only if it still points at this file, keeping a newer file set meanwhile.
    if (fileState.value == file) fileState.value = null
}
