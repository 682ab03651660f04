/*
 * Pairs this device through the account API with the given code. It stores the returned short code
 * and QR text in state and a fixed instruction as the pending result. On any exception the pending
 * result gets the text from errorMessageOf instead, and the finally block clears busy either way.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi

internal suspend fun rootCheckTask(
    service: AccountApi,
    code: String,
    deviceId: String,
    rootStatus: MutableState<String?>,
    rootMessage: MutableState<String?>,
    pendingResult: MutableState<Any?>,
    busy: MutableState<Boolean>,
) {
    try {
        val offer = service.pairDevice(code, deviceId)
        rootStatus.value = offer.sas
        rootMessage.value = offer.qrText
        pendingResult.value = "Сравните код с root-устройством и подтвердите его там."
    } catch (e: Exception) {
        pendingResult.value = e.errorMessageOf()
    } finally {
        busy.value = false
    }
}
