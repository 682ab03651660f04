/*
 * Runs the given contact loader, then publishes its list and the given status text, or the error's
 * message if loading throws.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState

internal suspend fun ContactsLoadAction(
    scope: suspend () -> List<LocalContactPreview>,
    statusText: String,
    contactsFlow: MutableState<List<LocalContactPreview>>,
    statusFlow: MutableState<String?>,
    busyFlow: MutableState<Boolean>,
) {
    try {
        try {
            contactsFlow.value = scope()
            statusFlow.value = statusText
        } catch (error: Exception) {
            statusFlow.value = error.errorMessageOf()
        }
    } finally {
        // This runs even if the loader or errorMessageOf throws, so the busy flag always ends up
        // false.
        busyFlow.value = false
    }
}
