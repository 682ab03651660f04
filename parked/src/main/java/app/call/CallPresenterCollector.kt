package app.call

import app.renbero.call.AndroidSystemCallPresentation

internal class CallPresenterCollector(
    private val source: ReadOnlyFlow<AndroidSystemCallPresentation>,
    private val presenter: CallAudioManager,
) {
    suspend operator fun invoke() {
        // Each presentation reaches presenter.accept in source order; this suspends for as long as
        // collection runs.
        toFlow(FileAssembler(source)).collectWith(presenter::accept)
    }
}
