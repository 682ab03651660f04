/*
 * Confirms a scanned pairing payload and issues a signed device credential when pairing succeeds.
 * It first checks that the requested permissions fit the payload's capabilities and that the
 * certificate lifetime is in range. It then hashes the payload transcript and passes a callback to
 * the session registry, and that callback issues a certificate and commits it to the credential
 * store. Serials whose pairing was confirmed and committed are remembered in memory for later
 * checks. Revocation and authorization are passed straight to the store.
 */
package app.renbero.trust

import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DevicePermission
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.trust.PairingConfirmation
import app.renbero.shared.trust.PairingQrPayload
import app.renbero.shared.trust.PairingQrTextCodec
import app.renbero.shared.trust.PairingSessionRegistry

import java.security.MessageDigest

class AndroidPairingTrustController(
    private val authority: AndroidDeviceCertificateAuthority,
    private val store: DeviceCredentialStore,
    private val sessions: PairingSessionRegistry = PairingSessionRegistry(),
) {
    /**
     * Serials that finished pairing through confirmAndIssue; guarded by its own monitor and kept
     * only in memory.
     */
    private val fieldConfirmedSerials = linkedSetOf<DeviceSerial>()

    fun confirmAndIssue(
        payload: PairingQrPayload,
        enteredSas: String,
        nowMs: Long,
        permissions: Set<DevicePermission> = AndroidDeviceCertificateAuthority.defaultPermissions(payload.capabilities),
        certificateLifetimeMs: Long = DEFAULT_CERTIFICATE_LIFETIME_MS,
    ): PairingIssueResult {
        // Lifetime is capped at 366 days and must not overflow the expiry timestamp.
        if (
            !AndroidDeviceCertificateAuthority.permissionsAllowedBy(payload.capabilities, permissions) ||
            certificateLifetimeMs <= 0 ||
            certificateLifetimeMs > 31_622_400_000L ||
            nowMs > Long.MAX_VALUE - certificateLifetimeMs
        ) {
            // A rejected request returns before any hashing or registry call, so no session state
            // is touched.
            return PairingIssueResult(PairingConfirmation.COMMIT_REJECTED)
        }
        // The SHA-256 digest of the transcript bytes is handed to the registry along with the SAS
        // the user typed.
        val checksum = MessageDigest.getInstance("SHA-256").digest(PairingQrTextCodec.transcriptInput(payload))
        // Set only from inside the callback, and only after the store accepts the credential, so
        // it stays null if issuing or committing fails.
        var issued: IssuedDeviceCredential? = null
        val confirmation = sessions.confirm(payload, checksum, enteredSas, nowMs) {
            val credential = try {
                authority.issue(
                    payload = payload,
                    permissions = permissions,
                    issuedAtMs = nowMs,
                    expiresAtMs = nowMs + certificateLifetimeMs,
                )
            } catch (_: Exception) {
                // An issuing failure becomes a false callback result instead of an exception
                // escaping through the registry.
                return@confirm false
            }
            store.commit(credential).also { committed ->
                if (committed) issued = credential
            }
        }
        // Requiring both a confirmed status and a committed credential keeps a serial out of the
        // set when the registry confirms but the store refuses.
        if (confirmation == PairingConfirmation.CONFIRMED && issued != null) {
            synchronized(fieldConfirmedSerials) { fieldConfirmedSerials += payload.deviceSerial }
        }
        return PairingIssueResult(
            confirmation,
            issued?.let { IssuedDeviceCredential(it.certificate, it.rootSigningPublicKey.copyOf()) },
        )
    }

    internal fun fieldPairingConfirmed(serial: DeviceSerial): Boolean =
        synchronized(fieldConfirmedSerials) { serial in fieldConfirmedSerials }

    fun revoke(serial: DeviceSerial): Boolean = store.revoke(serial)

    fun authorize(
        serial: DeviceSerial,
        permission: DevicePermission,
        nowMs: Long,
    ): DeviceAuthorization = store.authorize(serial, permission, nowMs)

    companion object {
        // 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000.
        const val DEFAULT_CERTIFICATE_LIFETIME_MS = 365L * 24L * 60L * 60L * 1_000L
    }
}
