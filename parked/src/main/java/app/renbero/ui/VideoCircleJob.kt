/*
 * Runs one video-circle normalization. It passes the resulting file to onResult, or on any thrown
 * error sets errorState to the localized unsupported message; loading is cleared either way.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File

private suspend fun videoCircleJob(
    onResult: (File) -> Unit,
    processor: VideoCircleProcessor,
    file: File,
    context: Context,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>
) {
    val result = runCatching {
        processor.normalizeVideoCircle(file)
    }

    result.onSuccess { onResult(it) }

    result.onFailure {
        errorState.value = context.getString(R.string.video_circle_unsupported)
    }

    loadingState.value = false
}
