package app.renbero.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Loads the thumbnail on IO, then writes the result on the caller's dispatcher so observers see it
 * there.
 */
private suspend fun ContextUriReader(
    fileName: String,
    context: Context,
    uri: Uri,
    output: MutableState<Any?>
) {
    val result = withContext(Dispatchers.IO) { val scope = this; suspendCoroutineUninterceptedOrReturn<Any?> { ThumbnailLoader(fileName, context, uri, null).invoke(scope, it) } }
    output.value = result
}
