package app.renbero.sync

import app.account.crypto.AccountCrypto
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.collections.ByteArrays
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.account.AccountV2Contract
import app.wire.EnvelopeCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Client of the account server's REST API under `/api/account/...`. The suspend members run the
 * request bodies of this package (RegisterAccountCall, ListDevices, PullSyncEvents, ...) on the IO
 * dispatcher; the static members are the shared request, parsing and settings-key steps those
 * bodies call. The account session and the device session tokens live in [identityKeys].
 */
class AccountApi(serverUrl: String, @JvmField val identityKeys: IdentityKeys) {
    private val baseUrl: String = serverUrl.trimEnd('/')

    /** The same identity, under the name some request bodies use. */
    @JvmField val identity: IdentityKeys = identityKeys

    /** This device's Ed25519 signing key, base64url: the device key on the server. */
    fun getSigningPublicKey(): String = AccountUtils.encodeBase64(identityKeys.signingPublicKey())

    fun encodeBase64(bytes: ByteArray): String = AccountUtils.encodeBase64(bytes)

    /**
     * Sends one request and returns the JSON reply. A reply outside 2xx throws
     * [SyncStatusException] with the server's error text and status; a session or device-session
     * token in the reply is kept in [identityKeys] and sent with every later request.
     */
    @Throws(SyncStatusException::class, IOException::class)
    fun sendAccountRequest(path: String, method: String, body: JSONObject? = null, query: String? = null): JSONObject {
        // Only paths the contract lists are sent, so an unknown path fails before any network I/O.
        require(AccountV2Contract.Endpoint.byPath(path) != null) { "unknown account endpoint" }
        // Each pair's key before '=' must be in allowedQueryKeys: "after=5&limitBytes=65536"
        // passes, "x=1" throws.
        query?.split('&')?.forEach { pair ->
            require(pair.substringBefore('=') in allowedQueryKeys) { "query key not allowed" }
        }
        val url = URL(baseUrl + path + (query?.let { "?$it" } ?: ""))
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // 15 s to connect and 30 s to read; a timeout surfaces as an IOException.
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            // Tokens saved from earlier replies go with each request; a token not yet saved is
            // left out.
            identityKeys.accountSessionToken()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            identityKeys.accountDeviceSessionToken()?.let { connection.setRequestProperty("X-Device-Session", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // A non-2xx reply is read from errorStream, which may be null; a null stream yields
            // empty text.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            // A blank body becomes an empty object; unparseable text is an error only on success,
            // so a failure still reports its status.
            val json = try {
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (e: org.json.JSONException) {
                if (status in 200..299) throw IOException("account server sent no JSON")
                JSONObject()
            }
            if (status !in 200..299) {
                throw SyncStatusException(json.optString("error").ifBlank { "account server answered $status" }, status)
            }
            // Tokens are saved only from successful replies; a missing or blank token leaves the
            // saved one unchanged.
            json.optString("sessionToken").takeIf { it.isNotBlank() }?.let(identityKeys::saveAccountSessionToken)
            json.optString("deviceSessionToken").takeIf { it.isNotBlank() }?.let(identityKeys::saveAccountDeviceSessionToken)
            return json
        } finally {
            // disconnect runs in finally, so the connection is released even when the request
            // throws.
            connection.disconnect()
        }
    }

    /** The devices of an account reply: `{"devices": [...]}`. */
    fun parseDevices(json: JSONObject): List<AndroidAccountDevice> {
        // Every field is required: one malformed row fails the whole list instead of being
        // skipped.
        val rows = AccountUtils.requireAccountArray(json, "devices")
        return (0 until rows.length()).map { index ->
            val row = rows.optJSONObject(index) ?: throw IllegalStateException("invalid account device")
            AndroidAccountDevice(
                AccountUtils.requireAccountString(row, "deviceKey"),
                AccountUtils.requireAccountString(row, "exchangeKey"),
                AccountUtils.requireAccountString(row, "label"),
                AccountUtils.requireAccountString(row, "platform"),
                AccountUtils.requireAccountString(row, "role"),
                AccountUtils.requireAccountString(row, "status")
            )
        }
    }

    /** The signed-in state of an account reply: `{"authenticated", "account": {...}}`. */
    fun parseAccountState(json: JSONObject): AndroidAccountStatus {
        val account = json.optJSONObject("account")
        // A reply that is not authenticated or has no account gives the default status, not an
        // error.
        if (!json.optBoolean("authenticated", false) || account == null) return AndroidAccountStatus()
        val reset = account.optJSONObject("resetPending")?.let {
            AndroidAccountResetPending(AccountUtils.requireAccountLong(it, "requestedAt"), AccountUtils.requireAccountLong(it, "effectiveAt"))
        }
        // optString can return the text "null" for a JSON null, so that text counts as absent for
        // the name and e-mail.
        return AndroidAccountStatus(
            AccountUtils.requireAccountString(account, "id"),
            account.optString("displayName").takeIf { it.isNotBlank() && it != "null" },
            account.optString("email").takeIf { it.isNotBlank() && it != "null" },
            reset,
            true,
            account.optBoolean("passwordSet", false)
        )
    }

    /** The JSON a passkey provider returned, checked to be a public-key credential. */
    fun validateCredential(credentialJson: String): JSONObject {
        // A parse error becomes IllegalArgumentException with the same message as the field checks
        // below.
        val credential = try {
            JSONObject(credentialJson)
        } catch (e: org.json.JSONException) {
            throw IllegalArgumentException("invalid passkey response")
        }
        // Only the shape is checked: type "public-key", an id and response.clientDataJSON.
        require(credential.optString("type") == "public-key") { "invalid passkey response" }
        AccountUtils.requireAccountString(credential, "id")
        AccountUtils.requireAccountString(AccountUtils.requireAccountObject(credential, "response"), "clientDataJSON")
        return credential
    }

    /** The account's encrypted settings and the current storage epoch. */
    fun fetchSettingsRecord(): AndroidSettingsState {
        val json = sendAccountRequest("/api/account/settings", "GET")
        val row = json.optJSONObject("settings")
        // With no "settings" object nothing is stored yet, but storageEpoch is still required.
        val settings = row?.let {
            // createdAt is optional and stays null when missing; the signature check uses 0 in its
            // place.
            AndroidRemoteSettings(
                AccountUtils.requireAccountLong(it, "version"),
                AccountUtils.requireAccountLong(it, "epoch"),
                AccountUtils.requireAccountString(it, "deviceKey"),
                AccountUtils.requireAccountString(it, "ciphertext"),
                AccountUtils.requireAccountString(it, "signature"),
                if (it.has("createdAt")) it.getLong("createdAt") else null,
                it.optBoolean("legacy", false)
            )
        }
        return AndroidSettingsState(settings, AccountUtils.requireAccountLong(json, "storageEpoch"))
    }

    /** Throws unless the settings envelope is signed by the device key it names. */
    fun verifySettingsSignature(accountId: String, settings: AndroidRemoteSettings) {
        val payload = EnvelopeCodec.buildSettingsEnvelope(
            accountId, settings.deviceKey, settings.epoch, settings.version, settings.ciphertext, settings.createdAt ?: 0L
        )
        // Key and signature are base64url; a signature that does not verify throws
        // IllegalArgumentException.
        require(Ed25519Keys.verify(AccountUtils.decodeBase64(settings.deviceKey), payload, AccountUtils.decodeBase64(settings.signature))) {
            "settings signature is invalid"
        }
    }

    /** Decrypts the settings document with the settings key of its epoch. */
    fun fetchSettings(accountId: String, settings: AndroidRemoteSettings): JSONObject {
        // The locally saved key comes first, then the root's capsule on the server; with neither,
        // a SyncStatusException with no status is thrown.
        val key = identityKeys.accountSettingsKey(accountId, settings.epoch)
            ?: resolveSettingsKey(settings.epoch, accountId)
            ?: throw SyncStatusException("Root ещё не передал ключ настроек", null)
        val plain = try {
            SettingsCrypto.decryptSettingsEnvelope(key, AccountUtils.decodeBase64(settings.ciphertext))
        } finally {
            // The key is wiped even when decryption throws.
            ByteArrays.wipe(key)
        }
        try {
            // The plaintext bytes are wiped after parsing; the strings built from them remain in
            // the JSON.
            return JSONObject(String(plain, Charsets.UTF_8))
        } finally {
            ByteArrays.wipe(plain)
        }
    }

    /**
     * Wraps [key] for [device]: X25519 of a fresh ephemeral key with the device's exchange key,
     * HKDF to a wrap key bound to account, epoch and both keys, AES-GCM; the capsule is signed by
     * this device and stored on the server for the recipient.
     */
    fun uploadKeyCapsule(accountId: String, epoch: Long, device: AndroidAccountDevice, key: ByteArray) {
        // A fresh ephemeral key per capsule, so each capsule gets its own shared secret and wrap
        // key.
        val ephemeral = NoiseCrypto.generateKeyPair()
        val ephemeralKey = AccountUtils.encodeBase64(ephemeral.publicKey)
        val shared = NoiseCrypto.dh(ephemeral.privateKey, AccountUtils.decodeBase64(device.exchangeKey))
        // The HKDF info binds epoch, account and both public keys, so the wrap key differs for
        // every epoch and recipient.
        val wrapKey = SettingsCrypto.hkdfSha256(shared, ephemeral.publicKey, SettingsCrypto.keyWrapInfo(epoch, accountId, ephemeralKey, device.exchangeKey))
        try {
            val nonce = NoiseCrypto.secureRandomBytes(12)
            val keyId = AccountUtils.encodeBase64(NoiseCrypto.secureRandomBytes(16))
            // keyId is the AES-GCM associated data, so changing it makes decryption fail.
            val wrapped = AccountUtils.encodeBase64(SettingsCrypto.aesGcm(true, wrapKey, nonce, keyId.toByteArray(Charsets.UTF_8), key))
            val sender = getSigningPublicKey()
            val nonceText = AccountUtils.encodeBase64(nonce)
            // The trailing 1L must match the value resolveSettingsKey rebuilds, or signature
            // verification fails.
            val payload = EnvelopeCodec.buildSettingsKeyCapsule(accountId, epoch, sender, device.deviceKey, ephemeralKey, keyId, nonceText, wrapped, 1L)
            val body = JSONObject()
                .put("epoch", epoch)
                .put("senderKey", sender)
                .put("recipientKey", device.deviceKey)
                .put("ephemeralKey", ephemeralKey)
                .put("keyId", keyId)
                .put("nonce", nonceText)
                .put("wrappedKey", wrapped)
                .put("signature", AccountUtils.encodeBase64(identityKeys.signWithIdentity(payload)))
            sendAccountRequest("/api/account/settings/key-capsules", "POST", body)
        } finally {
            ByteArrays.wipe(shared)
            ByteArrays.wipe(wrapKey)
        }
    }

    /**
     * The settings key of [epoch] from the capsule root left for this device, or null when there
     * is none yet. The capsule must be signed by an active root device; the key is kept locally.
     */
    fun resolveSettingsKey(epoch: Long, accountId: String): ByteArray? {
        // No capsule, or one for another epoch, returns null, which fetchSettings reports as the
        // key not yet shared.
        val capsule = sendAccountRequest("/api/account/settings/key-capsule", "GET").optJSONObject("capsule") ?: return null
        if (AccountUtils.requireAccountLong(capsule, "epoch") != epoch) return null
        val sender = AccountUtils.requireAccountString(capsule, "senderKey")
        val recipient = AccountUtils.requireAccountString(capsule, "recipientKey")
        val ephemeralKey = AccountUtils.requireAccountString(capsule, "ephemeralKey")
        val keyId = AccountUtils.requireAccountString(capsule, "keyId")
        val nonce = AccountUtils.requireAccountString(capsule, "nonce")
        val wrapped = AccountUtils.requireAccountString(capsule, "wrappedKey")
        // Rejects a capsule addressed to another signing key before any crypto work.
        require(recipient == getSigningPublicKey()) { "settings key capsule is for another device" }
        // The sender must be an active root device in the server's device list, which costs one
        // more request.
        require(parseDevices(sendAccountRequest("/api/account/devices", "GET")).any { it.deviceKey == sender && it.role == "root" && it.status == "active" }) {
            "settings key capsule is not from the root device"
        }
        // The same envelope fields in the same order that uploadKeyCapsule signs, including
        // version 1L.
        val payload = EnvelopeCodec.buildSettingsKeyCapsule(accountId, epoch, sender, recipient, ephemeralKey, keyId, nonce, wrapped, 1L)
        require(Ed25519Keys.verify(AccountUtils.decodeBase64(sender), payload, AccountUtils.decodeBase64(AccountUtils.requireAccountString(capsule, "signature")))) {
            "settings key capsule signature is invalid"
        }
        val ephemeral = AccountUtils.decodeBase64(ephemeralKey)
        // The recipient's half of the HKDF info: this device's static exchange key, the one the
        // sender used as device.exchangeKey.
        val exchangeKey = AccountUtils.encodeBase64(identityKeys.staticPublicKey())
        val privateKey = identityKeys.staticPrivateKey()
        val shared = NoiseCrypto.dh(privateKey, ephemeral)
        val wrapKey = SettingsCrypto.hkdfSha256(shared, ephemeral, SettingsCrypto.keyWrapInfo(epoch, accountId, ephemeralKey, exchangeKey))
        try {
            val key = SettingsCrypto.aesGcm(false, wrapKey, AccountUtils.decodeBase64(nonce), keyId.toByteArray(Charsets.UTF_8), AccountUtils.decodeBase64(wrapped))
            // Saved before returning, so later fetchSettings calls find it locally without another
            // server round trip.
            identityKeys.saveAccountSettingsKey(accountId, epoch, key)
            return key
        } finally {
            ByteArrays.wipe(privateKey)
            ByteArrays.wipe(shared)
            ByteArrays.wipe(wrapKey)
        }
    }

    /**
     * Each request body runs on the IO dispatcher as a suspend block; the cast is unchecked, so
     * its result must really be a T.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> io(body: Any): T = withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T)

    // ---- account: passkey, e-mail code, password ----
    suspend fun registerAccount(displayName: String, label: String): AndroidRegistrationCeremony =
        io(RegisterAccountCall(displayName, label, this, null))

    suspend fun completeRegistration(ceremony: AndroidRegistrationCeremony, label: String, credentialJson: String): AndroidAccountStatus =
        io(RegisterDevice(this, ceremony, label, credentialJson, null))

    suspend fun fetchAuthOptions(): AuthenticationCeremony = io(FetchAuthOptionsCoroutine(this, null))

    suspend fun authenticate(ceremony: AuthenticationCeremony, credentialJson: String): AndroidAccountStatus =
        io(AuthenticateVerifyCall(this, ceremony, credentialJson, null))

    suspend fun accountStatus(): AndroidAccountStatus = io(AccountStatusCall(this, null))

    suspend fun logout(): Boolean = io(Logout(this, null))

    suspend fun requestEmailCode(email: String): AndroidAccountEmailChallenge = io(RequestEmailCodeCall(email, this, null))

    suspend fun verifyEmailCode(email: String, requestId: String, code: String): AccountLogin =
        io(VerifyEmailCode(email, requestId, code, this, null))

    suspend fun setPassword(authKey: ByteArray): Unit = io(SetPasswordCall(authKey, this, null))

    suspend fun verifyPassword(authKey: ByteArray): Unit = io(VerifyPassword(authKey, this, null))

    suspend fun cancelAccountReset(): Unit = io(CancelAccountReset(this, null))

    /**
     * Signs this device in with the account password after the e-mail code: the password derives
     * the auth key (set on the server when [passwordSet] is false, else checked) and the wrap key.
     * The device registers with the auth key, opens its device session and unwraps the account
     * sync key with the wrap key; where the account has none yet, this device's key (or a new one)
     * is wrapped and published. The sync key is then kept for the account and epoch.
     */
    suspend fun loginAttempt(label: String, password: CharArray, passwordSet: Boolean, accountId: String) {
        // Derivation runs on Default as CPU work; the password is zeroed whether or not it
        // succeeds.
        val keys = try {
            withContext(Dispatchers.Default) { AccountCrypto.deriveAccountKeys(accountId, password) }
        } finally {
            password.fill('\u0000')
        }
        // use closes the derived keys after the steps below, also when one of them throws.
        keys.use {
            // The first login sets the password's auth key on the server; later logins must match
            // it.
            if (passwordSet) verifyPassword(keys.authKey) else setPassword(keys.authKey)
            // The steps run in order, and any failure throws before a sync key is saved.
            registerDevice(keys.authKey, accountId, registerDeviceOptions(label), label)
            pairDevice(accountId)
            val state = approveDevice(accountId)
            val envelope = state.envelope
            // The envelope's own epoch takes precedence over the storage epoch when both are
            // present.
            val epoch = envelope?.epoch ?: state.epoch
            val syncKey = if (envelope != null) {
                AccountCrypto.unwrapKey(
                    keys.wrapKey, AccountUtils.decodeBase64(envelope.deviceKeyTail), AccountUtils.decodeBase64(envelope.ciphertext),
                    accountId, envelope.epoch, envelope.version,
                )
            } else {
                // Reuses a key this device already holds for the epoch; otherwise a new 32-byte
                // key.
                val key = identityKeys.accountSyncKey(accountId, epoch) ?: NoiseCrypto.secureRandomBytes(32)
                val wrapped = AccountCrypto.wrapKey(keys.wrapKey, key, accountId, epoch)
                // Published before it is saved locally, so a failed publish saves nothing.
                publishSyncKey(wrapped.first as ByteArray, wrapped.second as ByteArray, accountId, epoch)
                key
            }
            identityKeys.saveAccountSyncKey(accountId, epoch, syncKey)
            ByteArrays.wipe(syncKey)
        }
    }

    // ---- devices ----
    suspend fun fetchDevices(): List<AndroidAccountDevice> = io(ListDevices(this, null))

    suspend fun registerDeviceOptions(label: String): DeviceChallenge = io(RegisterDeviceOptions(label, this, null))

    suspend fun registerDevice(authKey: ByteArray, accountId: String, challenge: DeviceChallenge, label: String): AccountRegistration =
        io(RegisterDeviceVerify(authKey, accountId, challenge, this, label, null))

    /** Opens a device session (challenge signed by this device); returns the storage epoch. */
    suspend fun pairDevice(accountId: String): Long = io(DeviceSessionVerify(accountId, this, null))

    /** Asks to join [accountId] as a new device; root compares the returned code. */
    suspend fun pairDevice(accountId: String, label: String): AndroidAccountPairingOffer =
        io(PairDeviceCall(accountId, label, this, null))

    suspend fun listDevicePairings(accountId: String): List<AndroidAccountPairing> = io(ListDevicePairings(accountId, this, null))

    suspend fun approveDevicePairing(accountId: String, pairing: AndroidAccountPairing): List<AndroidAccountDevice> =
        io(ApproveDevicePairingCoroutine(this, accountId, pairing, null))

    suspend fun revokeDevice(accountId: String, deviceKey: String): List<AndroidAccountDevice> =
        io(RevokeDeviceCall(accountId, deviceKey, this, null))

    suspend fun transferRoot(accountId: String, targetDeviceKey: String): List<AndroidAccountDevice> =
        io(TransferRootCall(accountId, targetDeviceKey, this, null))

    // ---- sync key and settings ----
    /** The storage epoch and the published sync key envelope of [accountId]. */
    suspend fun approveDevice(accountId: String): AccountSyncKeyState = io(FetchSyncKey(accountId, this, null))

    suspend fun publishSyncKey(iv: ByteArray, ciphertext: ByteArray, accountId: String, epoch: Long): Unit =
        io(SyncKeyPublish(iv, ciphertext, accountId, this, epoch, null))

    suspend fun migrateLegacySettings(accountId: String): JSONObject? = io(MigrateLegacySettings(accountId, this, null))

    // ---- sync events ----
    suspend fun submitSyncEvents(uploads: List<AndroidSyncEventUpload>): List<AndroidSyncEventPushResult> =
        io(SyncEventPusher(ArrayList(uploads), this, null))

    suspend fun fetchSyncEvents(afterCursor: Long, limitBytes: Int): AndroidSyncEventPage =
        io(PullSyncEvents(afterCursor, limitBytes, this, null))

    suspend fun commitSyncCursor(cursor: Long): Long = io(CommitSyncCursor(cursor, this, null))

    // ---- blobs ----
    suspend fun fetchBlobStatus(): AndroidBlobStatus = io(FetchBlobListing(this, null))

    suspend fun createBlobUpload(
        accountId: String, blobId: String, epoch: Long, expectedBytes: Long, chunkCount: Int, cipherHash: String, createdAt: Long
    ): AndroidBlobUploadTicket =
        io(BlobUploadStart(this, accountId, blobId, epoch, expectedBytes, chunkCount, cipherHash, createdAt, null))

    suspend fun uploadBlobChunk(uploadId: String, index: Int, bytes: ByteArray): BlobChunkAck =
        io(BlobChunkUpload(index, bytes, this, uploadId, null))

    suspend fun completeBlobUpload(uploadId: String): BlobCompletion = io(CompleteBlobUpload(uploadId, this, null))

    suspend fun fetchBlobRange(blobId: String, offset: Long, length: Int): AndroidBlobWindow =
        io(BlobReadWindow(offset, length, this, blobId, null))

    suspend fun deleteBlob(blobId: String): Boolean = io(DeleteBlob(blobId, this, null))

    companion object {
        /** Query keys the GET paths take (sync events page, blob read window). */
        @JvmField
        val allowedQueryKeys: Set<String> = setOf("after", "limitBytes", "blobId", "offset", "length")

        /**
         * The request bodies' entry: the last argument is the mask of Kotlin default arguments the
         * compiled call sites pass; every argument is given here, so it is not read.
         */
        @JvmStatic
        fun sendAccountRequest(api: AccountApi, path: String, method: String, body: JSONObject?, query: String?, defaults: Int): JSONObject =
            api.sendAccountRequest(path, method, body, query)

        @JvmStatic
        @JvmName("sendAccountRequest\$default")
        fun sendAccountRequestDefault(api: AccountApi, path: String, method: String, body: JSONObject?, query: String?, defaults: Int): JSONObject =
            api.sendAccountRequest(path, method, body, query)

        @JvmStatic
        fun request(api: AccountApi, path: String, method: String, body: JSONObject?, query: String?, defaults: Int): JSONObject =
            api.sendAccountRequest(path, method, body, query)

        @JvmStatic
        fun parseDevices(api: AccountApi, json: JSONObject): List<AndroidAccountDevice> = api.parseDevices(json)

        @JvmStatic
        @JvmName("access\$parseDevices")
        fun accessParseDevices(api: AccountApi, json: JSONObject): List<AndroidAccountDevice> = api.parseDevices(json)

        @JvmStatic
        fun parseAccountState(api: AccountApi, json: JSONObject): AndroidAccountStatus = api.parseAccountState(json)

        @JvmStatic
        fun validateCredential(api: AccountApi, credentialJson: String): JSONObject = api.validateCredential(credentialJson)

        @JvmStatic
        fun fetchSettingsRecord(api: AccountApi): AndroidSettingsState = api.fetchSettingsRecord()

        @JvmStatic
        fun verifySettingsSignature(api: AccountApi, accountId: String, settings: AndroidRemoteSettings) =
            api.verifySettingsSignature(accountId, settings)

        @JvmStatic
        fun fetchSettings(api: AccountApi, accountId: String, settings: AndroidRemoteSettings): JSONObject =
            api.fetchSettings(accountId, settings)

        @JvmStatic
        fun uploadKeyCapsule(api: AccountApi, accountId: String, epoch: Long, device: AndroidAccountDevice, key: ByteArray) =
            api.uploadKeyCapsule(accountId, epoch, device, key)
    }
}

/** The object under [name], or a failure naming the missing field. */
internal fun JSONObject.requireAccountObject(name: String): JSONObject = AccountUtils.requireAccountObject(this, name)
