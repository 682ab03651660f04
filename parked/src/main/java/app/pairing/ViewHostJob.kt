/*
 * Runs ViewAttachJob inside a fresh coroutineScope, so anything it launches is a child that is
 * cancelled when the attach job ends by throwing.
 */
package app.pairing

import app.renbero.binding.BinderFunc
import app.renbero.core.ViewSessionScope
import kotlinx.coroutines.coroutineScope

internal class ViewHostJob(
    private val binder: BinderFunc?,
    private val holder: ConnectHolder,
    private val callbackHost: ViewCallback,
) {
    suspend operator fun invoke(scope: ViewSessionScope): Nothing {
        return coroutineScope {
            ViewAttachJob(scope, binder, holder, callbackHost)(this)
        }
    }
}
