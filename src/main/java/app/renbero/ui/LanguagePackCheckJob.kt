/*
 * Marks the language pack as CHECKING, then replaces that state with the engine's answer for the
 * trimmed tag.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.media.AndroidLanguagePackStatus
import app.renbero.speech.LanguagePackState
import app.renbero.speech.LocalSpeechEngine

private suspend fun languagePackCheckJob(
    languageTagState: MutableState<String>,
    statusState: MutableState<LanguagePackState>,
    languageRepo: LocalSpeechEngine
) {
    statusState.value = LanguagePackState(
        languageTagState.value,
        AndroidLanguagePackStatus.CHECKING, null, null
    )
    val result = runCatching {
        languageRepo.queryLanguagePack(languageTagState.value.trim())
    }
    // Any thrown error becomes ERROR, keyed by the untrimmed tag as typed.
    statusState.value = result.getOrElse {
        LanguagePackState(
            languageTagState.value,
            AndroidLanguagePackStatus.ERROR, null, null
        )
    }
}
