/*
 * Runs one on-device transcription of a media Uri and reports progress through Compose state. The
 * file is hashed on the IO dispatcher, then a request is built with a fresh random 16-byte id and
 * the trimmed language tag. The resulting document goes to the head of the shared transcript list.
 * The busy flag is raised first and cleared in finally, whichever way the call ends.
 */
package app.renbero.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.renbero.R
import app.renbero.media.AndroidLocalTranscriptionRequest
import app.renbero.media.AndroidOnDeviceTranscriber
import app.renbero.shared.file.FileId
import app.renbero.shared.media.MediaKind
import app.renbero.shared.media.TranscriptDocument
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runTranscription(
    context: Context,
    transcriber: AndroidOnDeviceTranscriber,
    uri: Uri,
    kind: MediaKind,
    transcripts: SnapshotStateList<TranscriptDocument>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    languageTag: MutableState<String>,
) {
    busy.value = true
    status.value = context.getString(R.string.transcription_working)
    try {
        val hash =
            withContext(Dispatchers.IO) { hashFile(context, uri) }
        // Each call draws its own 16 random bytes for the file id, independent of the content
        // hash.
        val id =
            FileId(ByteArray(16).also { SecureRandom().nextBytes(it) })
        val language =
            languageTag.value.trim()
        val req = AndroidLocalTranscriptionRequest(
            uri,
            id,
            hash,
            kind,
            language,
        )
        val doc = transcriber.transcribe(req)
        // Replace any earlier transcript with the same id and show the new one first
        transcripts.removeAll { it.transcriptId == doc.transcriptId }
        transcripts.add(0, doc)
        status.value = context.getString(R.string.transcription_done)
    } catch (t: Throwable) {
        // The exception's message is shown when it has one; otherwise the localized failure string
        // is used.
        status.value = t.message
            ?: context.getString(R.string.transcription_failed)
    } finally {
        busy.value = false
    }
}
