package app.renbero.speech

import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import app.renbero.media.AndroidLanguagePackStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tasks.PendingResult

/**
 * The on-device speech engine of the later version, from its callers: asks Android's on-device
 * recognizer whether it holds the language pack for a tag, and starts a pack's download. Both need
 * Android 13; the recognizer is made and destroyed on the main thread for each call.
 */
class LocalSpeechEngine(context: Context) {
    @JvmField
    val context: Context = context.applicationContext

    /** Where the pack for [languageTag] stands: READY, DOWNLOAD_PENDING, DOWNLOAD_AVAILABLE, UNSUPPORTED or ERROR. */
    suspend fun queryLanguagePack(languageTag: String): LanguagePackState {
        // Below API 33 (Android 13) the on-device support check is absent, so the answer is
        // UNSUPPORTED and no recognizer is created.
        if (Build.VERSION.SDK_INT < 33) return LanguagePackState(languageTag, AndroidLanguagePackStatus.UNSUPPORTED, null, null)
        // SpeechRecognizer must be created and used on the main thread, hence Dispatchers.Main.
        return withContext(Dispatchers.Main) {
            val recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
            try {
                // RecognitionSupportListener resumes this wait once, with the state it ranked.
                suspendCancellableCoroutine<Any?> { waiting ->
                    recognizer.checkRecognitionSupport(createIntent(this@LocalSpeechEngine, languageTag), context.mainExecutor,
                        RecognitionSupportListener(PendingResult(waiting), languageTag))
                } as LanguagePackState
            } finally {
                // Destroyed in finally, so a cancelled or failed wait still releases the
                // recognizer.
                recognizer.destroy()
            }
        }
    }

    /**
     * Asks the recognizer to download the pack for [languageTag] (LanguagePackDownloadJob); the state
     * it reports (DOWNLOAD_PENDING) goes to [onStatus] and is returned.
     */
    suspend fun requestLanguagePack(languageTag: String, onStatus: (String, AndroidLanguagePackStatus) -> Unit): LanguagePackState {
        if (Build.VERSION.SDK_INT < 33) return LanguagePackState(languageTag, AndroidLanguagePackStatus.UNSUPPORTED, null, null)
        @Suppress("UNCHECKED_CAST")
        val state = withContext(Dispatchers.Main, LanguagePackDownloadJob(this, languageTag, null) as suspend CoroutineScope.() -> LanguagePackState)
        // Called after the job returns, on the caller's own context, not on Main.
        onStatus(state.languageTag, state.status)
        return state
    }

    companion object {
        /** The free-form recognition request for [languageTag], as this app. */
        @JvmStatic
        fun createIntent(engine: LocalSpeechEngine, languageTag: String): Intent =
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, engine.context.packageName)
    }
}
