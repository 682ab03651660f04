/*
 * Wraps a Media3 Transformer export in a suspending call. The input is clipped, scaled and
 * re-encoded into optimizedFile, and the coroutine resumes when the listener reports completion or
 * error. An AtomicBoolean makes sure completion, error, a throwing start and cancellation resume
 * the continuation at most once between them. Each failure path and cancellation deletes
 * optimizedFile.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

private suspend fun transcodeVideo(inputFile: File, context: Context, optimizedFile: File): Unit = suspendCancellableCoroutine { continuation ->
    val resumed = AtomicBoolean(false)
    // Clips to 59.9 s and re-encodes as a 480x480 AVC/AAC MP4 at 700 kbit/s.
    val clippingConfig = MediaItem.ClippingConfiguration.Builder()
        .setEndPositionMs(59_900)
        .build()
    val clippingMediaItem = MediaItem.Builder()
        .setUri(Uri.fromFile(inputFile))
        .setClippingConfiguration(clippingConfig)
        .build()
    val editedItem = EditedMediaItem.Builder(clippingMediaItem)
        .setEffects(
            Effects(
                emptyList(),
                listOf(Presentation.createForWidthAndHeight(480, 480, Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP)),
            ),
        )
        .build()
    val encoder = DefaultEncoderFactory.Builder(context)
        .setRequestedVideoEncoderSettings(
            VideoEncoderSettings.Builder()
                .setBitrate(700_000)
                .build(),
        )
        .build()
    val transformerBuilder = Transformer.Builder(context)
        .setVideoMimeType(MimeTypes.VIDEO_H264)
        .setAudioMimeType(MimeTypes.AUDIO_AAC)
        .setEncoderFactory(encoder)
        .setMuxerFactory(X3.c0_2(VideoMuxerOptions))
    transformerBuilder.f = false
    transformerBuilder.addListener(object : Transformer.Listener {
        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
            // isActive also blocks a resume after the coroutine has been cancelled elsewhere.
            if (resumed.compareAndSet(false, true) && continuation.isActive) {
                continuation.resumeWith(Result.success(Unit))
            }
        }

        override fun onError(
            composition: Composition,
            exportResult: ExportResult,
            exportException: ExportException,
        ) {
            // Deleted before the guard, so the output is removed even if the continuation was
            // already resumed or cancelled.
            optimizedFile.delete()
            if (resumed.compareAndSet(false, true) && continuation.isActive) {
                continuation.resumeWithException(exportException)
            }
        }
    })
    val transforms = transformerBuilder.build()
    // Setting resumed first makes any later listener callback a no-op. The export is then
    // cancelled and its partial output deleted.
    continuation.invokeOnCancellation {
        resumed.set(true)
        transforms.cancel()
        optimizedFile.delete()
    }
    // start can throw synchronously. Without this catch the continuation would never resume and
    // the caller would hang.
    try {
        transforms.start(editedItem, optimizedFile.absolutePath)
    } catch (error: Throwable) {
        optimizedFile.delete()
        if (resumed.compareAndSet(false, true) && continuation.isActive) {
            continuation.resumeWithException(error)
        }
    }
}
