/*
 * Plays media bytes held in memory through a Media3 ExoPlayer embedded in Compose.
 * PrivateMediaPlayback adapts a VerifiedMediaPlayback into PrivateMediaPlayer. PrivateMediaPlayer
 * reads the bytes once per key, builds a prepared but paused player over a byte-array data source,
 * and releases that player when it leaves composition or the key changes. Audio gets a control
 * bar; video gets an inflated PlayerView clipped to a circle or rounded rectangle, both by Compose
 * and by a native outline. Mute and speed buttons act on the same player directly.
 */
package app.renbero.ui.screens

import android.graphics.Outline
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import app.renbero.R
import app.renbero.shared.media.MediaKind
import kotlin.ranges.coerceAtLeast

/**
 * The payload object is the key, so bytes are read and a player is built again only when a payload
 * that is not equal to the previous one arrives.
 */
@Composable
internal fun PrivateMediaPlayback(payload: VerifiedMediaPlayback) =
    PrivateMediaPlayer(payload, payload.detectedMime, payload.mediaKind, playbackOutlineProvider(payload)) { payload.bytes() }

/**
 * The private player itself, for any opened media: [readBytes] is read once per [key], [mime] may be
 * null (the player then detects the container), and video is clipped to [outline].
 */
@Composable
internal fun PrivateMediaPlayer(key: Any, mime: String?, kind: MediaKind, outline: ViewOutlineProvider, readBytes: () -> ByteArray) {
    val context = LocalContext.current
    // Because of remember(key), readBytes runs once per key, and every data source the factory
    // creates serves this same array.
    val bytes = remember(key) { readBytes() }
    val player = remember(key) {
        // Each time the player opens the source it gets a new ByteArrayDataSource over the
        // in-memory array, so no file or network access happens.
        val factory = DataSource.Factory { ByteArrayDataSource(bytes) }
        val item = MediaItem.Builder()
            .setUri(Uri.parse("renbero-memory://verified/incoming"))
            .setMimeType(mime)
            .build()
        // The player is prepared but not playing, so it loads the media and waits for the user;
        // with repeat off, playback stops at the end.
        ExoPlayer.Builder(context).build().apply {
            setMediaSource(ProgressiveMediaSource.Factory(factory).createMediaSource(item))
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = false
            prepare()
        }
    }
    // These three values restart at volume 1, speed 1 and unmuted for each new key, matching the
    // new player's defaults.
    var savedVolume by remember(key) { mutableFloatStateOf(1f) }
    var speed by remember(key) { mutableFloatStateOf(1f) }
    var muted by remember(key) { mutableStateOf(false) }
    // Keyed on player: a new key yields a new player, which disposes this effect and releases the
    // old one; leaving composition also releases it.
    DisposableEffect(player) { onDispose { player.release() } }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // A showTimeoutMs of 0 keeps the audio controls visible permanently; update rebinds the
        // player after recomposition.
        if (kind == MediaKind.AUDIO) AndroidView(
            factory = { PlayerControlView(it).apply { showTimeoutMs = 0; setPlayer(player) } },
            modifier = Modifier.fillMaxWidth().height(72.dp),
            update = { it.setPlayer(player) },
        ) else {
            // The same shape feeds the Compose clip here and the native outline, so both layers
            // cut the video alike.
            val shape = if (kind == MediaKind.VIDEO_CIRCLE) CircleShape else RoundedCornerShape(12.dp)
            // Circle video is laid out square from its width; other video gets a fixed 280 dp
            // height.
            AndroidView(factory = { viewContext ->
                (LayoutInflater.from(viewContext).inflate(R.layout.renbero_private_player_view, null, false) as PlayerView).apply {
                    contentDescription = context.getString(R.string.transfer_playback_video_description)
                    outlineProvider = outline
                    clipToOutline = true
                    setPlayer(player)
                }
            }, modifier = Modifier.fillMaxWidth().let { if (kind == MediaKind.VIDEO_CIRCLE) it.aspectRatio(1f, matchHeightConstraintsFirst = false) else it.height(280.dp) }.clip(shape), update = { it.setPlayer(player) })
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Unmuting restores the saved level but at least 0.1, so a volume saved as 0.05 or 0
            // comes back as 0.1 and stays audible.
            TextButton(onClick = { if (muted) { player.volume = savedVolume.coerceAtLeast(0.1f); muted = false } else { savedVolume = player.volume; player.volume = 0f; muted = true } }) {
                Text(stringResource(if (muted) R.string.transfer_playback_unmute else R.string.transfer_playback_mute))
            }
            // Speed cycles 1 → 1.5 → 2 → 1; exact float comparison holds because speed only ever
            // takes these literals.
            TextButton(onClick = { speed = when (speed) { 1f -> 1.5f; 1.5f -> 2f; else -> 1f }; player.setPlaybackSpeed(speed) }) {
                Text(stringResource(R.string.transfer_playback_speed, speed))
            }
        }
        Text(stringResource(R.string.transfer_playback_private_hint), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .65f))
    }
}

// Clips the native player view to the same shape as the Compose container.
private fun playbackOutlineProvider(playback: VerifiedMediaPlayback): ViewOutlineProvider =
    object : ViewOutlineProvider() {
        // Uses the view's current size on each outline request, so the clip follows layout
        // changes.
        override fun getOutline(view: View, outline: Outline) {
            if (playback.mediaKind == MediaKind.VIDEO_CIRCLE) {
                outline.setOval(0, 0, view.width, view.height)
            } else {
                // The 12 dp radius is converted to pixels, e.g. density 3 gives 36 px, matching
                // RoundedCornerShape(12.dp).
                outline.setRoundRect(0, 0, view.width, view.height, 12 * view.resources.displayMetrics.density)
            }
        }
    }
