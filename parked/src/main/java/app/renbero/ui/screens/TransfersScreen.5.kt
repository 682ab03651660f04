package app.renbero.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R

// Incoming media preview dialog: shows a loading state, an error,
// or a preview for each media kind.
@Composable
private fun IncomingPreviewDialog(
    name: String,
    loading: Boolean,
    preview: RenderedIncomingPreview?,
    error: String?,
    playback: VerifiedMediaPlayback?,
    playbackLoading: Boolean,
    playbackError: String?,
    onPlayback: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Both the close button and an outside dismiss call onDismiss, so the caller owns clearing the
    // dialog state.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
        },
        title = { Text(name) },
        text = {
            when {
                // Branch order sets priority: loading hides any error or preview, and an error
                // hides a preview, so stale preview data never shows while a load is running or
                // after it fails.
                loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    Text(
                        stringResource(R.string.transfer_preview_verifying),
                        modifier = Modifier.padding(start = 12.dp),
                    )
                }
                error != null -> Text(error, color = MaterialTheme.colorScheme.error)
                preview is RenderedIncomingPreview.Image -> Image(
                    bitmap = preview.bitmap.asImageBitmap(),
                    contentDescription = stringResource(
                        R.string.transfer_preview_image_description,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                preview is RenderedIncomingPreview.Video -> Column {
                    // Once playback is available the player replaces the still frame; until then
                    // the frame stands in for it.
                    playback?.let { PrivateMediaPlayback(it) }
                        ?: Image(
                            bitmap = preview.bitmap.asImageBitmap(),
                            contentDescription = stringResource(
                                R.string.transfer_preview_video_description,
                            ),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    // Duration and the launch control only show before playback exists, so the
                    // player is not paired with a second start button.
                    if (playback == null) {
                        Text(
                            formatDuration(preview.durationMs),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        PlaybackLaunch(playbackLoading, playbackError, onPlayback)
                    }
                }
                preview is RenderedIncomingPreview.Audio -> Column {
                    // An empty peaks list means no waveform data, so a message shows in place of
                    // drawing an empty Waveform.
                    if (preview.peaks.isEmpty()) {
                        Text(stringResource(R.string.transfer_preview_waveform_unavailable))
                    } else {
                        Waveform(preview.peaks)
                    }
                    Text(
                        formatDuration(preview.durationMs),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // For audio the duration stays visible even after playback starts; only the
                    // launch control is swapped for the player.
                    playback?.let { PrivateMediaPlayback(it) }
                        ?: PlaybackLaunch(playbackLoading, playbackError, onPlayback)
                }
                // A truncated excerpt gets a trailing ellipsis line so the reader can tell the
                // text was cut short.
                preview is RenderedIncomingPreview.Text -> Text(
                    preview.excerpt + if (preview.truncated) "\n…" else "",
                    modifier = Modifier
                        .height(320.dp)
                        .verticalScroll(rememberScrollState()),
                )
                // With no error and a null preview, no branch matches and the dialog body stays
                // empty.
                preview is RenderedIncomingPreview.Unsupported -> Text(
                    stringResource(R.string.transfer_preview_unsupported),
                )
            }
        },
    )
}
