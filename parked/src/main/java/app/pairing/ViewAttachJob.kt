/*
 * Starts a view session by wrapping the scope's view in a host and state. It can launch request
 * collection as a sibling in the parent scope, then tells the binder and records the state on the
 * holder before running the session.
 */
package app.pairing

import app.renbero.binding.BinderFunc
import app.renbero.bridge.CallbackAdapter
import app.renbero.core.ViewSessionScope
import app.layout.LayoutFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ViewAttachJob(
    private val scope: ViewSessionScope,
    private val binder: BinderFunc?,
    private val holder: ConnectHolder,
    private val callbackHost: ViewCallback,
) {
    suspend operator fun invoke(parentScope: CoroutineScope): Nothing {
        val host = ViewHost(scope.view)
        val state = ViewState(
            scope.view,
            CallbackAdapter(callbackHost),
            host,
        )
        if (LayoutFlags.enabled) {
            parentScope.launch {
                StateCollectJob(holder, host)(this)
            }
        }
        binder?.onSessionStarted(state)
        holder.currentSession = state
        try {
            scope.startSession(state)
        } catch (error: Throwable) {
            // The session ends only by throwing, cancellation included, so the holder is cleared
            // whenever it ends.
            holder.currentSession = null
            throw error
        }
    }
}
