/*
 * Collects call UI state and hands each value, mapped to an AndroidCallPresentation, to the
 * presenter's accept.
 */
package app.call

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class CallPresenterCollector(
    private val source: StateFlow<CallUiState>,
    private val presenter: CallAudioManager,
) {
    suspend operator fun invoke() {
        // Kind 0 makes the mapper emit AndroidCallPresentation values, which the cast in the
        // lambda relies on.
        source.collect(CallStageMapper(FlowCollector { presenter.accept(it as AndroidCallPresentation) }, 0))
    }
}
