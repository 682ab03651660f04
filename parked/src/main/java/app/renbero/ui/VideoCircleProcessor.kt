/*
 * Turns a raw recording in the no-backup ephemeral-circles folder into a validated 480x480 MP4 in
 * the same folder. Transcoding writes to a randomly named pending file, which is renamed to the
 * final circle name only after the status, validation and size checks pass. Any failure deletes
 * both files and rethrows.
 */
package app.renbero.ui

import android.content.Context
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoCircleProcessor(context: Context) {
    val appContext: Context = context.applicationContext
    val circleDir = File(appContext.noBackupFilesDir, "ephemeral-circles")

    suspend fun normalizeVideoCircle(source: File): File {
        require(source.isFile && source.length() > 0L) { "empty video-circle source" }
        // Accepts only a direct child of the circle folder, compared by canonical path, because
        // the source is deleted afterwards.
        require(source.canonicalFile.parentFile == circleDir.canonicalFile) { "invalid video-circle source" }
        circleDir.mkdirs()
        val output = File(circleDir, "circle-${UUID.randomUUID()}.mp4")
        val pending = File(circleDir, "normalizing-${UUID.randomUUID()}.mp4")
        try {
            val result = withContext(Dispatchers.Main.immediate) {
                VideoCompressor.transcdeOnCurrentThread(TranscodeVideoJob(source, this@VideoCircleProcessor, pending))
            }
            require(result.status == 1) { "video circle was not transcoded" }
            withContext(Dispatchers.IO) { VideoCircleValidator(pending) }
            require(result.width == 480 && result.height == 480) { "unexpected exported video-circle dimensions" }
            require(pending.renameTo(output)) { "cannot finalize normalized video circle" }
            check(output.isFile && output.length() > 0L) { "empty normalized video circle" }
            return output
        } catch (e: Throwable) {
            pending.delete()
            output.delete()
            throw e
        } finally {
            // The raw source is removed whatever the outcome. If it cannot be deleted, the outputs
            // are deleted too and an IllegalStateException replaces the returned file or any
            // earlier error.
            if (source.exists() && !source.delete()) {
                pending.delete()
                output.delete()
                check(false) { "cannot remove raw video-circle source" }
            }
        }
    }
}
