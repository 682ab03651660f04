package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.media.AndroidLanguagePackStatus
import app.renbero.speech.LanguagePackState
import app.renbero.speech.LocalSpeechEngine

/**
 * The downloading flag brackets the request, and the final assignment replaces any progress state
 * the callback wrote.
 */
private suspend fun languagePackDownloadJob(
    downloadingState: MutableState<Boolean>,
    statusState: MutableState<LanguagePackState>,
    languageRepo: LocalSpeechEngine,
    languageTagState: MutableState<String>
) {
    downloadingState.value = true
    // errorCode is cleared so an earlier failure does not linger while pending.
    statusState.value = statusState.value.copy(status = AndroidLanguagePackStatus.DOWNLOAD_PENDING, errorCode = null)
    val result = runCatching {
        languageRepo.requestLanguagePack(languageTagState.value.trim()) { tag, status ->
            statusState.value = LanguagePackState(
                languageTag = tag,
                status = status
            )
        }
    }
    // A thrown request becomes ERROR for the untrimmed tag instead of propagating.
    statusState.value = result.getOrElse {
        LanguagePackState(
            languageTag = languageTagState.value,
            status = AndroidLanguagePackStatus.ERROR
        )
    }
    downloadingState.value = false
}
