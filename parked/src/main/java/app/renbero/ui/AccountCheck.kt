package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.AccountStep
import app.renbero.sync.AccountUtils
import app.renbero.sync.EnterCode
import app.renbero.sync.VerifyEmailCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifies the emailed code and moves to the password step. The flag in callback is cleared
 * whatever happens.
 */
private suspend fun AccountCheck(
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
            app.renbero.sync.VerifyEmailCode(
                credentialProof = account.requestId,
                login = account.email,
                code = entered.value,
            )
        }
        // hasPassword goes into deviceToken, and vaultId becomes a presence flag, not the id.
        password.value = AccountUtils.createEnterPasswordStep(
            stepAccount = account,
            accountId = mode.accountId,
            deviceToken = mode.hasPassword,
            vaultId = mode.vaultId != null,
        )
        // The entered code is cleared only after a successful verification, so a failed attempt
        // keeps it for editing.
        entered.value = ""
        // created is checked before hasPassword, so a new account always gets the create-password
        // prompt.
        message.value = when {
            mode.created -> "Аккаунт создан. Придумайте пароль аккаунта."
            mode.hasPassword -> "Почта подтверждена. Введите пароль аккаунта."
            else -> "Почта подтверждена. Придумайте пароль аккаунта."
        }
    } catch (error: Exception) {
        message.value = errorMessageOf(error)
    } finally {
        callback.value = false
    }
}
