package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.LoginStep as AccountStep
import app.renbero.sync.AccountUtils
import app.renbero.sync.EnterCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifies the emailed code and moves to the password step. The flag in callback is cleared
 * whatever happens.
 */
internal suspend fun AccountCheck(
    repository: AccountApi,
    account: EnterCode,
    entered: MutableState<String>,
    password: MutableState<AccountStep>,
    message: MutableState<String?>,
    callback: MutableState<Boolean>,
) {
    try {
        val dispatchers = Dispatchers.IO
        val mode = withContext(dispatchers) {
            repository.verifyEmailCode(
                email = account.email,
                requestId = account.requestId,
                code = entered.value,
            )
        }
        // passwordSet goes in as accountExists (an account without a password gets the create
        // prompt), and the pending reset becomes a presence flag.
        password.value = AccountUtils.createEnterPasswordStep(
            account,
            mode.accountId,
            mode.passwordSet,
            mode.resetPending != null,
        )
        // The entered code is cleared only after a successful verification, so a failed attempt
        // keeps it for editing.
        entered.value = ""
        // accountCreated is checked before passwordSet, so a new account always gets the create-password
        // prompt.
        message.value = when {
            mode.accountCreated -> "Аккаунт создан. Придумайте пароль аккаунта."
            mode.passwordSet -> "Почта подтверждена. Введите пароль аккаунта."
            else -> "Почта подтверждена. Придумайте пароль аккаунта."
        }
    } catch (error: Exception) {
        message.value = errorMessageOf(error)
    } finally {
        callback.value = false
    }
}
