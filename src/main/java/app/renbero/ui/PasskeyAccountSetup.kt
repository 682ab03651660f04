/*
 * Runs passkey account registration as one suspend call and writes the results into Compose state.
 * The server issues a ceremony whose request JSON goes to the Credential Manager, and the returned
 * registration JSON completes that same ceremony. Step, device and pairing state are then
 * refreshed, and the busy flag is cleared whatever the outcome.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountStatus
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.AndroidAccountPairing

class PasskeyAccountSetup(
    private val repository: AccountApi,
    private val username: String,
    private val displayName: String,
    private val passkeyProvider: CredentialManager,
    private val activity: Context,
    private val stepState: MutableState<AndroidAccountStatus>,
    private val devicesState: MutableState<List<AndroidAccountDevice>>,
    private val pairingState: MutableState<List<AndroidAccountPairing>>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            val ceremony = withContext(Dispatchers.IO) {
                repository.registerAccount(username, displayName)
            }
            // Any other response type, or null, makes error() throw, and the catch below turns
            // that into a message.
            val credential = passkeyProvider.createCredential(activity, CreatePublicKeyCredentialRequest(ceremony.requestJson))
                as? CreatePublicKeyCredentialResponse
                ?: error("Системный provider не вернул passkey")
            val status = withContext(Dispatchers.IO) {
                repository.completeRegistration(ceremony, displayName, credential.registrationResponseJson)
            }
            stepState.value = status
            // These two calls run on the caller's dispatcher rather than IO; pairing happens only
            // when the returned status carries an account id, and its result is not kept.
            devicesState.value = repository.fetchDevices()
            stepState.value.accountId?.let { repository.pairDevice(it) }
            pairingState.value = emptyList()
            errorState.value = "Аккаунт создан. Passkey и root-устройство связаны одной церемонией."
        } catch (error: Exception) {
            errorState.value = error.errorMessageOf()
        } finally {
            busyState.value = false
        }
    }
}
