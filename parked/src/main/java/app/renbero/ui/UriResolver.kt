/*
 * Suspends while ChatLoader reads the given URI's content into an attachment payload.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri

private suspend fun uriResolver(context: Context, uri: Uri): AttachmentPayload =
    ChatLoader.readUriContent(context, uri)
