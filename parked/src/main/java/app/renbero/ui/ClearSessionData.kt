/*
 * Runs DeviceListUpdateCoroutine for one recipient and its device list on the IO dispatcher,
 * suspending the caller until that call returns.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ClearSessionData(
    renbeRoApp: RenbeRoApp,
    recipientId: String,
    devices: List<Device>,
) {
    val dispatchers = Dispatchers.IO
    withContext(dispatchers) {
        DeviceListUpdateCoroutine(
            renbeRoApp = renbeRoApp,
            recipientId = recipientId,
            devices = devices,
        )
    }
}
