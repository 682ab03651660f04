/*
 * Re-encodes a raw recorded video circle into a 480×480 H.264/AAC MP4 and writes it inside a
 * private no-backup directory. normalize checks the source, has export run a Media3 Transformer
 * into a randomly named partial file, then runs the sanitizer and inspector passes on that file
 * before renaming it to its final name. export turns the Transformer's listener callbacks into one
 * suspending result. The source is deleted whatever happens, and any failure also removes the
 * partial and output files.
 */
package app.renbero.ui.screens

import android.content.Context
import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.InAppMp4Muxer
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class VideoCircleNormalizer(context: Context) {
    private val appContext = context.applicationContext

    /**
     * Sources must sit directly in this directory, and both partial and final files are written
     * here, so the rename stays within one directory.
     */
    private val root = File(appContext.noBackupFilesDir, DIRECTORY)

    suspend fun normalize(source: File): File {
        require(source.isFile && source.length() > 0L) { "empty video-circle source" }
        // canonicalFile resolves ".." and symbolic links, so a path such as root/sub/../x.mp4 is
        // judged by where it really is; files in subdirectories of root are rejected.
        require(source.canonicalFile.parentFile == root.canonicalFile) { "invalid video-circle source" }
        root.mkdirs()
        // Separate random names mean the circle- name appears only after a fully checked export,
        // and concurrent calls never share a partial file.
        val partial = File(root, "normalizing-${UUID.randomUUID()}.mp4")
        val output = File(root, "circle-${UUID.randomUUID()}.mp4")
        try {
            val result = export(source, partial)
            // Any other conversion process would leave the source's original stream in the output,
            // so only a full transcode is accepted; the thrown exception reaches the catch, which
            // deletes partial.
            require(result.videoConversionProcess == ExportResult.CONVERSION_PROCESS_TRANSCODED) {
                "video circle was not transcoded"
            }
            // The file passes run on the IO dispatcher because export returns on the main thread.
            val inspected = withContext(Dispatchers.IO) {
                Mp4TimestampSanitizer.clearCreationTimes(partial)
                VideoCircleOutputInspector.inspect(partial)
            }
            require(result.width == TARGET_PIXELS && result.height == TARGET_PIXELS) {
                "unexpected exported video-circle dimensions"
            }
            require(inspected.sensitiveMetadataStripped) { "sensitive media metadata remains" }
            require(partial.renameTo(output)) { "cannot finalize normalized video circle" }
            check(output.isFile && output.length() > 0L) { "empty normalized video circle" }
            return output
        } catch (error: Throwable) {
            partial.delete()
            output.delete()
            throw error
        } finally {
            // The raw recording must never outlive the normalization attempt.
            if (source.exists() && !source.delete()) {
                // On the success path this throws away the output that was just finalized, and
                // error() raises an exception that replaces both the return value and any pending
                // exception.
                partial.delete()
                output.delete()
                error("cannot remove raw video-circle source")
            }
        }
    }

    /**
     * The Transformer takes the looper of the thread that builds it as its application looper, so
     * callbacks and cancel run on the main thread here.
     */
    private suspend fun export(source: File, partial: File): ExportResult = withContext(Dispatchers.Main.immediate) {
        suspendCancellableCoroutine { continuation ->
            val complete = AtomicBoolean(false)
            // Clipping at 59,900 ms keeps the exported length under MAX_DURATION_MS of 60,000 ms.
            val item = MediaItem.Builder()
                .setUri(Uri.fromFile(source))
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setEndPositionMs(EXPORT_END_MS)
                        .build(),
                )
                .build()
            // Audio effects are empty; the video Presentation scales so the shorter side fills 480
            // and crops the longer side, so 720×1280 becomes 480×853 and then 480×480.
            val edited = EditedMediaItem.Builder(item)
                .setEffects(
                    Effects(
                        emptyList(),
                        listOf(
                            Presentation.createForWidthAndHeight(
                                TARGET_PIXELS,
                                TARGET_PIXELS,
                                Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP,
                            ),
                        ),
                    ),
                )
                .build()
            val requestedVideoMime = MimeTypes.VIDEO_H264
            val requestedAudioMime = MimeTypes.AUDIO_AAC
            val transformer = Transformer.Builder(appContext)
                .setVideoMimeType(requestedVideoMime)
                .setAudioMimeType(requestedAudioMime)
                .setMuxerFactory(
                    // Drop every metadata entry the muxer would otherwise write.
                    InAppMp4Muxer.Factory(
                        InAppMp4Muxer.MetadataProvider { it.clear() },
                    ),
                )
                .setUsePlatformDiagnostics(false)
                .addListener(
                    object : Transformer.Listener {
                        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                            if (complete.compareAndSet(false, true) && continuation.isActive) {
                                continuation.resume(exportResult)
                            }
                        }

                        override fun onError(
                            composition: Composition,
                            exportResult: ExportResult,
                            exportException: ExportException,
                        ) {
                            // The partial file is deleted before the exception reaches normalize.
                            partial.delete()
                            if (complete.compareAndSet(false, true) && continuation.isActive) {
                                continuation.resumeWithException(exportException)
                            }
                        }
                    },
                )
                .build()
            // The cancellation handler can run on any thread, so the flag is set at once to
            // silence late callbacks and cancel is posted to the Transformer's own looper.
            continuation.invokeOnCancellation {
                complete.set(true)
                Handler(transformer.applicationLooper).post {
                    transformer.cancel()
                    partial.delete()
                }
            }
            // start can throw synchronously, and no listener callback follows in that case, so the
            // continuation is resumed here.
            try {
                transformer.start(edited, partial.absolutePath)
            } catch (error: Throwable) {
                partial.delete()
                if (complete.compareAndSet(false, true) && continuation.isActive) {
                    continuation.resumeWithException(error)
                }
            }
        }
    }

    companion object {
        private const val DIRECTORY = "ephemeral-circles"
        private const val EXPORT_END_MS = 59_900L
        const val MAX_DURATION_MS = 60_000L
        const val TARGET_PIXELS = 480
    }
}
