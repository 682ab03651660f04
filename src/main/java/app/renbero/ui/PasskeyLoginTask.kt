package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.NoCredentialException
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.AndroidAccountPairing
import app.renbero.sync.AndroidAccountStatus

/**
 * One-shot passkey login.
 *
 *  - Loads the account state and asks the credential manager for a passkey
 *    matching its request JSON, then submits the assertion.
 *  - If the current signing key is an active device of the account, the
 *    account is paired.
 *  - The current session devices are then refreshed (empty without an account id).
 *  - A missing passkey and any other exception are rendered into
 *    `deviceMessage`; `finally` always clears `loading`.
 */
internal class PasskeyLoginTask(
    private val api: AccountApi,
    private val credentialManager: CredentialManager,
    private val context: Context,
    private val status: MutableState<AndroidAccountStatus>,
    private val passkeyDevices: MutableState<List<AndroidAccountDevice>>,
    private val currentSessionDevices: MutableState<List<AndroidAccountPairing>>,
    private val deviceMessage: MutableState<String>,
    private val loading: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            val data = api.fetchAuthOptions()
            val response = credentialManager.getCredential(
                context,
                GetCredentialRequest(listOf(GetPublicKeyCredentialOption(data.requestJson))),
            )
            // Any other credential type chosen by the user ends here as an exception, shown
            // through the generic handler.
            val authenticated = response.credential as? PublicKeyCredential ?: error("Выбран не passkey")
            // The submitted status replaces the old one before devices are fetched, so the
            // accountId used below comes from this login.
            status.value = api.authenticate(data, authenticated.authenticationResponseJson)
            passkeyDevices.value = api.fetchDevices()
            // Pairing only happens when this device's signing key is listed as an active device;
            // otherwise login still succeeds unpaired.
            if (passkeyDevices.value.any { it.deviceKey == api.getSigningPublicKey() && it.status == "active" }) {
                val accountId = status.value.accountId
                if (accountId != null) {
                    api.pairDevice(accountId)
                }
            }
            // Without an account id the session list becomes empty instead of keeping stale
            // entries.
            currentSessionDevices.value = status.value.accountId?.let { api.listDevicePairings(it) } ?: emptyList()
            deviceMessage.value = "Вход подтверждён passkey."
        } catch (e: NoCredentialException) {
            deviceMessage.value = "На устройстве нет passkey для ChatOffline. Создайте новый или выберите другой аккаунт."
        } catch (e: Exception) {
            deviceMessage.value = e.errorMessageOf()
        } finally {
            loading.value = false
        }
    }
}
