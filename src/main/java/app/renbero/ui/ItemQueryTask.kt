package app.renbero.ui

import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.RevokeDeviceCall
import app.renbero.sync.TransferRootCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kind 0 revokes the device; every other value, including unknown ones, requests the transfer
 * root.
 */
private suspend fun itemQueryTask(
    accountId: String,
    store: AccountApi,
    provider: AndroidAccountDevice,
    kind: Int,
): Any? {
    // deviceKey is read on the caller's dispatcher, before switching to IO.
    val deviceKey = provider.deviceKey
    return when (kind) {
        0 -> {
            withContext(Dispatchers.IO) { store.revokeDevice(accountId, deviceKey) }
        }
        else -> {
            withContext(Dispatchers.IO) { store.transferRoot(accountId, deviceKey) }
        }
    }
}
