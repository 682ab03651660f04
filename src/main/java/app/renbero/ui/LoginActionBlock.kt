package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountStatus
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The launch block of the later account screen's log-out button (the decompiled code builds it as a
 * class named LoginAction, with its completion last): it runs the suspend function LoginAction.
 */
class LoginAction(
    repository: AccountApi,
    user: MutableState<AndroidAccountStatus>,
    loading: MutableState<List<Any>>,
    offensive: MutableState<List<Any>>,
    polls: MutableState<Any?>,
    reactions: MutableState<Any?>,
    report: MutableState<Boolean>,
    message: MutableState<Any?>,
    email: MutableState<String>,
    password: MutableState<String>,
    update: MutableState<String?>,
    busy: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    /**
     * The states are captured at construction. The call has no completion argument, so it cannot
     * be this class's constructor and reaches the suspend function instead.
     */
    private val block: suspend (CoroutineScope) -> Unit = {
        LoginAction(repository, user, loading, offensive, polls, reactions, report, message, email, password, update, busy)
    }

    /** the suspend block, started by launch with its completion */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (block as (CoroutineScope, Continuation<Unit>) -> Any?)(scope, completion)
}
