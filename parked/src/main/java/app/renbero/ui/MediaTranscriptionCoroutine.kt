/*
 * Transcribes an existing media item on the device and puts the result at the head of a shared
 * transcript list. It hashes the content on the IO dispatcher, builds a LocalTranscriptionRequest,
 * extracts PCM audio and runs a TranscriptionJob. Throughout, transcribingFlag and statusText
 * track progress for the UI.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri
import android.os.Build
import app.renbero.R
import app.renbero.coroutine.CoroutineLauncher
import app.renbero.coroutine.DispatcherSet
import app.renbero.shared.media.MediaKind
import app.renbero.speech.AudioPcmExtractor
import app.renbero.speech.LocalSpeechEngine
import app.renbero.speech.LocalTranscriptionRequest
import app.renbero.speech.TranscriptionJob
import app.renbero.trust.MutableState
import media.TranscriptDocument
import app.renbero.util.ItemList
import filetransfer.FileId
import java.security.SecureRandom

internal suspend fun mediaTranscription(
    context: Context,
    transcriber: LocalSpeechEngine,
    mediaUri: Uri,
    mediaKind: MediaKind,
    transcriptions: ItemList<TranscriptDocument>,
    transcribingFlag: MutableState<Boolean>,
    statusText: MutableState<String>,
    captionText: MutableState<String>,
) {

    transcribingFlag.value = true

    statusText.value = context.getString(R.string.media_transcript_processing)

    try {

        val sourceSha256 =
            CoroutineLauncher.withContext(DispatcherSet.IO) {
                ContentUriResolver.sha256(context, mediaUri)
            }

        // Each call makes a fresh random 16-byte id, so two runs on the same media get different
        // source ids.
        val sourceFileId = ByteArray(16).also(SecureRandom()::nextBytes).let(::FileId)

        val request = LocalTranscriptionRequest(
            chatId = mediaUri, sourceFileId = sourceFileId, sourceSha256 = sourceSha256, mediaKind = mediaKind, languageTag = captionText.value.trim())

        val transcript =
            if (Build.VERSION.SDK_INT >= 33) {

                val audio = AudioPcmExtractor(mediaUri)

                CoroutineLauncher.runScoped(TranscriptionJob(transcriber, request, audio))
            } else error("existing-media transcription requires Android 13 or newer")

        // Any earlier transcript with the same chatId is dropped before the insert at index 0, so
        // each chat keeps one entry and the newest comes first.
        transcriptions.removeAll { it.chatId == transcript.chatId }

        transcriptions.add(0, transcript)

        statusText.value = context.getString(R.string.media_transcript_ready)
    } catch (cause: Throwable) {

        // Below Android 13 the user sees the message from the error thrown above. The resource
        // string is used only when the throwable carries no message.
        statusText.value = cause.message ?: context.getString(R.string.media_transcript_failed)
    } finally {

        transcribingFlag.value = false
    }
}
