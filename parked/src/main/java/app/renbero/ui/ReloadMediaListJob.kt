/*
 * Runs publishSources for the given transcript documents on the IO dispatcher and suspends the
 * caller until it returns.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun reloadMediaList(
    app: RenbeRoApp,
    sources: List<TranscriptDocument>,
) {
    withContext(Dispatchers.IO) { publishSources(app, sources) }
}
