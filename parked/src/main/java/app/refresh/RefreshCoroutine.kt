/*
 * Hides identity as soon as the user starts dragging a non-empty contact list, by listening to the
 * list's interaction stream.
 */
package app.refresh

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest

/** Reacts to the list's user interactions. */
class RefreshCoroutine(
    private val listState: LazyListState,
    private val settings: PeerPolicy,
    private val state: MutableState<List<Contact>>,
) {
    suspend fun run() {
        // Only DragInteraction.Start acts; other interactions are ignored, and the flag is only
        // ever set to false here.
        listState.interactionSource.interactions.collectLatest { interaction ->
            if (interaction is DragInteraction.Start && state.value.isNotEmpty()) {
                settings.showIdentity = false
            }
        }
    }
}
