/*
 * Writes new account preferences to the server as an encrypted, signed settings envelope. It finds
 * this device among the account devices, verifies any existing settings record before reading it,
 * and merges the caller's accountPreferences into it. The settings key for the record's storage
 * epoch comes from local storage, is generated by a root device, or is resolved otherwise. A root
 * device also uploads key capsules to active members. The plaintext, the ciphertext bytes and the
 * key are wiped after use.
 */
package app.renbero.sync

import app.renbero.collections.ByteArrays
import app.renbero.crypto.noise.NoiseCrypto
import app.wire.EnvelopeCodec
import org.json.JSONObject

internal suspend fun AccountApi.updateAccountSettings(settings: JSONObject, knownDevices: List<AndroidAccountDevice>?, accountId: String): JSONObject {
    require(settings.optString("schema") == "renbero-account-settings-v2") { "invalid settings schema" }
    val devices = knownDevices ?: fetchDevices()
    // Only an active device whose key matches this device's signing key may write; any other
    // caller is refused.
    val actor = devices.firstOrNull { it.deviceKey == getSigningPublicKey() && it.status == "active" } ?: throw SyncStatusException("Это устройство не привязано к аккаунту", null)
    val sES = fetchSettingsRecord()
    val expected = sES.settings
    if (expected != null) {
        require(!expected.legacy) { "Legacy settings нужно обновить через веб-консоль" }
        verifySettingsSignature(accountId, expected)
    }
    // Without an existing record, the document starts from the schema marker alone.
    val current = if (expected != null) {
        fetchSettings(accountId, expected)
    } else {
        JSONObject().put("schema", "renbero-account-settings-v2")
    }
    current.put("schema", "renbero-account-settings-v2").put("accountPreferences", settings.requireAccountObject("accountPreferences"))
    val epoch = sES.storageEpoch
    val settingsKey = identityKeys.accountSettingsKey(accountId, epoch)
        ?: if (actor.role == "root") {
            NoiseCrypto.secureRandomBytes(32).also {
                identityKeys.saveAccountSettingsKey(accountId, epoch, it)
            }
        } else {
            resolveSettingsKey(epoch, accountId) ?: throw SyncStatusException("Root ещё не передал ключ настроек", null)
        }
    try {
        pairDevice(accountId)
        if (actor.role == "root") {
            for (device in devices.filter { it.role == "member" && it.status == "active" }) {
                uploadKeyCapsule(accountId, epoch, device, settingsKey)
            }
        }
        // The version always increases: a previous version of 5000 with a clock of 4000 gives
        // 5001.
        val version = maxOf(System.currentTimeMillis(), (expected?.version ?: 0L) + 1L)
        // Must stay within JavaScript's safe integer range
        require(version <= 9007199254740991L)
        val plain = current.toString().toByteArray(Charsets.UTF_8)
        // The encoded JSON must be 2 to 24576 bytes, and "{}" meets the minimum.
        require(plain.size in 2..24576) { "settings document is too large" }
        val blob = try {
            SettingsCrypto.encrypt(settingsKey, plain)
        } finally {
            ByteArrays.wipe(plain)
        }
        val ciphertext = encodeBase64(blob).also { ByteArrays.wipe(blob) }
        val createdAt = System.currentTimeMillis()
        val deviceKey = getSigningPublicKey()
        val payload = EnvelopeCodec.buildSettingsEnvelope(
            accountId,
            deviceKey,
            epoch,
            version,
            ciphertext,
            createdAt,
        )
        val envelope = JSONObject()
            .put("version", version)
            .put("epoch", epoch)
            .put("deviceKey", deviceKey)
            .put("ciphertext", ciphertext)
            .put("createdAt", createdAt)
            .put("signature", encodeBase64(identityKeys.signWithIdentity(payload)))
        return sendAccountRequest("/api/account/settings/update", "POST", envelope)
    } finally {
        // The key is wiped whether the upload succeeds or throws.
        ByteArrays.wipe(settingsKey)
    }
}
