/*
 * Requests a language-pack download and mirrors its progress into statusState while
 * downloadingState stays true.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.media.AndroidLanguagePackStatus
import app.renbero.speech.LanguagePackState
import app.renbero.speech.LocalSpeechEngine

private suspend fun languagePackDownloadJob(
    downloadingState: MutableState<Boolean>,
    statusState: MutableState<LanguagePackState>,
    languageRepo: LocalSpeechEngine,
    languageTagState: MutableState<String>
) {
    downloadingState.value = true
    // Keeps the previous tag and progress percent so the UI shows the pending state without losing
    // them.
    statusState.value = statusState.value.let { LanguagePackState(it.languageTag, AndroidLanguagePackStatus.DOWNLOAD_PENDING, it.progressPercent, null) }
    val result = runCatching {
        // Each callback overwrites the status with the reported tag and state and clears progress.
        languageRepo.requestLanguagePack(languageTagState.value.trim()) { tag, status ->
            statusState.value = LanguagePackState(
                tag,
                status, null, null
            )
        }
    }
    // The final returned state, or ERROR on any thrown error, replaces whatever the callbacks last
    // set.
    statusState.value = result.getOrElse {
        LanguagePackState(
            languageTagState.value,
            AndroidLanguagePackStatus.ERROR, null, null
        )
    }
    downloadingState.value = false
}
