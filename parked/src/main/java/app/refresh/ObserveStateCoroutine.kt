/*
 * Watches the list's scroll position and, each time being at the last message flips, resets the
 * counter on reaching the end and updates showIdentity.
 */
package app.refresh

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

/** Follows whether the list shows its last item. */
class ObserveStateCoroutine(
    private val listState: LazyListState,
    private val state: MutableState<List<Message>>,
    private val settings: PeerPolicy,
    private val otherState: MutableState<Int>,
) {
    suspend fun run() {
        // snapshotFlow emits only when this comparison changes; with no messages lastIndex is -1
        // and no item is visible, so null never equals -1 and atEnd stays false.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == state.value.lastIndex }
            .collectLatest { atEnd ->
                if (atEnd) otherState.value = 0
                settings.showIdentity = !listState.canScrollForward
            }
    }
}
