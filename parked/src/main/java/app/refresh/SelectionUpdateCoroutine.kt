/*
 * Picks a scroll target from the pending group selection or, when groupOnly is set, the end of the
 * list, then scrolls there with the loading flag raised. A selection counts as handled once its
 * updatedAtMillis is stored in timestamp, so running again with the same selection falls back to
 * the end-of-list case.
 */
package app.refresh

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Scrolls the list to the pending selection, or to its end, once per selection. */
class SelectionUpdateCoroutine(
    private val settings: PeerPolicy,
    private val listState: LazyListState,
    private val timestamp: MutableState<Long?>,
    private val items: MutableState<List<Contact>>,
    private val loading: MutableState<Boolean>,
) {
    suspend fun run() {
        var selection = settings.groupSelection
        if (selection != null) {
            // A selection that was already handled is ignored.
            val handledAt = timestamp.value
            if (handledAt != null && selection.updatedAtMillis == handledAt) {
                selection = null
            }
        }
        val contacts = items.value
        // A selection that needs a ratchet announce is not used as the target and falls through to
        // the groupOnly case; indexOf gives -1 when the contact is not in the list.
        val targetIndex = if (selection != null && !selection.needsRatchetAnnounce) {
            contacts.indexOf(selection.contactId)
        } else if (settings.groupOnly) {
            contacts.lastIndex
        } else {
            -1
        }
        // Returns with loading and timestamp untouched on no match, on an empty list (lastIndex
        // -1), or with no selection outside groupOnly.
        if (targetIndex < 0) return
        loading.value = true
        try {
            // End-of-list targets animate; a direct selection jumps there and then sets
            // showIdentity from the new position.
            if (selection == null || selection.needsRatchetAnnounce) {
                listState.animateScrollToItem(targetIndex)
            } else {
                listState.scrollToItem(targetIndex)
                settings.showIdentity = !listState.canScrollForward
            }
            if (selection != null) timestamp.value = selection.updatedAtMillis
        } finally {
            // Clears loading even if the scroll is cancelled or throws; timestamp is then never
            // set, so the same selection is tried again.
            loading.value = false
        }
    }
}
