package app.renbero.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R
import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary
import app.renbero.lan.AndroidLanSnapshot
import app.renbero.mesh.PeerInfo
import app.renbero.shared.media.MediaKind
import java.io.File
import java.util.Locale
import kotlin.math.max

// The playback launch row, the waveform canvas, the size and duration
// formatters, the media kind label and the small state accessors used by
// the transfers screen.

@Composable
private fun PlaybackLaunch(loading: Boolean, playbackError: String?, onLaunchPlayback: () -> Unit) {
    if (loading) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(22.dp))
            Text(
                text = stringResource(R.string.transfer_playback_loading),
                modifier = Modifier.padding(start = 10.dp),
            )
        }
    } else {
        // A previous error stays visible above the open button so the user can retry. While
        // loading, the error is hidden.
        playbackError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onLaunchPlayback) { Text(stringResource(R.string.transfer_playback_open)) }
    }
}

@Composable
private fun Waveform(bars: List<Float>) {
    val color = MaterialTheme.colorScheme.primary
    Canvas(modifier = Modifier.fillMaxWidth().height(96.dp)) {
        // With no bars the canvas stays blank, and this also avoids dividing by a zero bar count.
        if (bars.isEmpty()) return@Canvas
        // Each bar gets an equal slot of the width and is drawn at the slot's centre. With 4 bars
        // on 200 px the slots are 50 px and the bars sit at 25, 75, 125 and 175.
        val slot = size.width / bars.size
        bars.forEachIndexed { index, value ->
            val height = value.coerceIn(0f, 1f) * size.height * 0.45f
            val x = (index + 0.5f) * slot
            // The stroke is 55% of the slot, leaving a gap between neighbours, but never thinner
            // than 2 px so that dense waveforms stay visible.
            drawLine(color, Offset(x, size.height / 2f - height), Offset(x, size.height / 2f + height), max(2f, slot * 0.55f), StrokeCap.Round)
        }
    }
}

/**
 * Minutes are not wrapped at 60, so 3_725_000 ms prints "62:05". The seconds are truncated, not
 * rounded, and Locale.ROOT keeps the digits ASCII.
 */
private fun formatDuration(milliseconds: Long): String =
    String.format(Locale.ROOT, "%d:%02d", milliseconds / 60_000, milliseconds / 1_000 % 60)

/**
 * Binary units with one decimal in the US locale, so the separator is always a dot: 1_572_864
 * bytes prints "1.5 MiB" and 1_023 prints "1023 B".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1_073_741_824L -> String.format(Locale.US, "%.1f GiB", bytes / 1_073_741_824.0)
    bytes >= 1_048_576L -> String.format(Locale.US, "%.1f MiB", bytes / 1_048_576.0)
    bytes >= 1_024L -> String.format(Locale.US, "%.1f KiB", bytes / 1_024.0)
    else -> "$bytes B"
}

@Composable
private fun mediaKindLabel(kind: MediaKind): String = when (kind) {
    MediaKind.IMAGE -> "🖼 " + stringResource(R.string.media_kind_image)
    MediaKind.VIDEO -> "🎬 " + stringResource(R.string.media_kind_video)
    MediaKind.AUDIO -> "🎵 " + stringResource(R.string.media_kind_audio)
    MediaKind.VIDEO_CIRCLE -> "⭕ " + stringResource(R.string.media_kind_video_circle)
    MediaKind.DOCUMENT -> "📄 " + stringResource(R.string.media_kind_document)
    MediaKind.OTHER -> "📎 " + stringResource(R.string.media_kind_other)
}

private fun readPeers(state: State<List<PeerInfo>>): List<PeerInfo> = state.value
private fun setIncomingSummaryA(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setTextA(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setIncomingSummaryB(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setRenderedPreview(
    state: MutableState<RenderedIncomingPreview?>,
    value: RenderedIncomingPreview?,
) {
    state.value = value
}
private fun setTextB(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setVerifiedPlayback(
    state: MutableState<VerifiedMediaPlayback?>,
    value: VerifiedMediaPlayback?,
) {
    state.value = value
}
private fun setTextC(state: MutableState<String?>, value: String?) {
    state.value = value
}
private fun setIncomingSummaryC(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setOutgoingSummary(state: MutableState<OutgoingTransferSummary?>, value: OutgoingTransferSummary?) {
    state.value = value
}
private fun setIncomingSummaryD(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setIncomingSummaryE(state: MutableState<IncomingTransferSummary?>, value: IncomingTransferSummary?) {
    state.value = value
}
private fun setFile(state: MutableState<File?>, value: File?) {
    state.value = value
}
private fun readOutgoingTransfers(state: State<List<OutgoingTransferSummary>>): List<OutgoingTransferSummary> =
    state.value
private fun readIncomingTransfers(state: State<List<IncomingTransferSummary>>): List<IncomingTransferSummary> =
    state.value
private fun readLanSnapshot(state: State<AndroidLanSnapshot>): AndroidLanSnapshot =
    state.value
