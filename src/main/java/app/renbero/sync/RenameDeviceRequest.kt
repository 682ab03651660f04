/*
 * Renames this device. The label is normalized, a canonical rename payload is signed with the
 * identity key and posted, and the device list parsed from the response is returned.
 */
package app.renbero.sync

import app.account.crypto.AccountContextInfo as CanonicalPayload
import org.json.JSONObject

internal suspend fun AccountApi.renameDevice(deviceName: String, accountId: String): List<AndroidAccountDevice> {
    // Runs of whitespace collapse to single spaces, so " My   phone " becomes "My phone".
    val label = deviceName.trim().split(Regex("\\s+")).joinToString(" ")
    require(label.length in 1..40) { "Имя устройства: от 1 до 40 символов" }
    val deviceKey = getSigningPublicKey()
    val createdAt = System.currentTimeMillis()
    // Both identifiers are validated before anything is signed or sent.
    CanonicalPayload.requireBase64UrlField(22, accountId)
    CanonicalPayload.requireBase64UrlField(43, deviceKey)
    val payload = CanonicalPayload.encodeFields("renbero-account-v2-device-rename-v1", accountId, deviceKey, CanonicalPayload.normalizeLabel(label), CanonicalPayload.nonNegativeString(createdAt))
    pairDevice(accountId)
    val body = JSONObject().put("deviceKey", deviceKey).put("label", label).put("createdAt", createdAt).put("signature", encodeBase64(identityKeys.signWithIdentity(payload)))
    return parseDevices(sendAccountRequest("/api/account/devices/rename", "POST", body))
}
