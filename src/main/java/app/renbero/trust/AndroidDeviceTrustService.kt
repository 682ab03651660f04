/*
 * Holds this runtime's delegated-device trust state: a protected credential store, a separate
 * ledger of remote revocation statements, and an in-memory set of serials imported by handoff. The
 * pairing controller is built with the same credential store instance that snapshot, isRevoked and
 * validation read here. A presented credential is checked in a fixed order: root key and
 * signature, then local revocation, then the validity window, then agreement with any stored copy.
 * Permission checks run only after that base check passes. Handoff export and import move a
 * certificate plus its root key between devices as an encoded string.
 */
package app.renbero.trust

import android.content.Context

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoff
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoffCodec
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DevicePermission
import app.renbero.shared.trust.DeviceRevocationStatement
import app.renbero.shared.trust.DeviceRevocationStatementIssuer
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.EncryptedBlobStore

import java.security.MessageDigest
import java.util.LinkedHashSet

/**
 * Single owner for the protected credential and local revocation stores.
 * Callers can never construct or mutate either backing collection.
 */
class AndroidDeviceTrustService(
    context: Context,
    private val identity: IdentityKeys,
) {
    private val store = DeviceCredentialStore(
        EncryptedBlobStore(context.applicationContext, "renbero_device_trust_secure")
    )
    private val controller = AndroidPairingTrustController(
        authority = AndroidDeviceCertificateAuthority(IdentityRootSigner(identity)),
        store = store,
    )
    /**
     * The ledger sits on its own named blob store, apart from the credential store, so its health
     * is reported by remoteRevocationStoreHealth and not by storeHealth.
     */
    private val remoteRevocations = RemoteDeviceRevocationStore(
        EncryptedBlobStore(context.applicationContext, "renbero_remote_device_revocations_secure")
    )
    // Process-local only: this is intentionally not blob/file persisted.
    private val fieldImportedSerials = LinkedHashSet<DeviceSerial>()

    fun controller(): AndroidPairingTrustController = controller
    fun snapshot(): List<IssuedDeviceCredential> = store.snapshot()

    /**
     * The first stored credential issued to this runtime's own signing and
     * Noise keys that is currently valid, if any.
     */
    fun localPresentedCredential(
        nowMs: Long = System.currentTimeMillis(),
    ): IssuedDeviceCredential? = store.snapshot().firstOrNull { credential ->
        credential.certificate.deviceSigningPublicKey.contentEquals(identity.signingPublicKey()) &&
            credential.certificate.deviceNoisePublicKey.contentEquals(identity.staticPublicKey()) &&
            validatePresentedCredential(credential, nowMs) == DeviceAuthorization.ALLOWED
    }

    fun validatePresentedCredential(
        credential: IssuedDeviceCredential,
        nowMs: Long = System.currentTimeMillis(),
    ): DeviceAuthorization {
        val certificate = credential.certificate
        // Any of these gives BAD_SIGNATURE: a root key not 32 bytes long, a key whose SHA-256
        // differs from the certificate's root identifier, or a signature that fails over the
        // signing encoding. This check runs first, so an unauthentic certificate is never reported
        // as revoked or expired.
        if (
            credential.rootSigningPublicKey.size != 32 ||
            !MessageDigest.getInstance("SHA-256").digest(credential.rootSigningPublicKey)
                .contentEquals(certificate.rootIdentityId) ||
            !Ed25519Keys.verify(
                credential.rootSigningPublicKey,
                DelegatedDeviceCertificateCodec.encodeForSigning(certificate),
                certificate.signature,
            )
        ) return DeviceAuthorization.BAD_SIGNATURE
        if (store.isRevoked(certificate.serial)) return DeviceAuthorization.REVOKED
        // The window is half-open: with issuedAtMs 1000 and expiresAtMs 2000, now 999 gives
        // NOT_YET_VALID, 1000 and 1999 pass, and 2000 gives EXPIRED.
        if (nowMs < certificate.issuedAtMs) return DeviceAuthorization.NOT_YET_VALID
        if (nowMs >= certificate.expiresAtMs) return DeviceAuthorization.EXPIRED
        // A serial with no stored credential passes. When one is stored, the presented certificate
        // must encode to the same bytes and carry the same root key; otherwise a different
        // certificate reusing that serial is reported as BAD_SIGNATURE.
        val stored = store.get(certificate.serial)
        if (stored != null && (
            !DelegatedDeviceCertificateCodec.encode(stored.certificate)
                .contentEquals(DelegatedDeviceCertificateCodec.encode(certificate)) ||
            !stored.rootSigningPublicKey.contentEquals(credential.rootSigningPublicKey)
        )) return DeviceAuthorization.BAD_SIGNATURE
        return DeviceAuthorization.ALLOWED
    }

    fun authorizePresentedCredential(
        credential: IssuedDeviceCredential,
        permission: DevicePermission,
        nowMs: Long = System.currentTimeMillis(),
    ): DeviceAuthorization {
        // Any base failure is returned unchanged, so PERMISSION_DENIED only appears for a
        // credential that is otherwise valid.
        val base = validatePresentedCredential(credential, nowMs)
        if (base != DeviceAuthorization.ALLOWED) return base
        return if (permission in credential.certificate.permissions) {
            DeviceAuthorization.ALLOWED
        } else {
            DeviceAuthorization.PERMISSION_DENIED
        }
    }

    fun isRevoked(serial: DeviceSerial): Boolean = store.isRevoked(serial)

    /**
     * Remote revocation facts are a separate append-only ledger. A damaged
     * ledger is treated as complete suppression for reads because this device
     * cannot prove that no authentic root revocation was withheld.
     */
    fun isRemotelyRevoked(
        rootIdentityId: ByteArray,
        serial: DeviceSerial,
    ): Boolean = remoteRevocations.health() != DeviceCredentialStoreHealth.HEALTHY ||
        remoteRevocations.contains(rootIdentityId, serial)

    fun acceptRemoteRevocation(
        statement: DeviceRevocationStatement,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean = remoteRevocations.accept(statement, nowMs)

    fun remoteRevocationStoreHealth(): DeviceCredentialStoreHealth =
        remoteRevocations.health()

    fun remoteRevocationSnapshot(): List<DeviceRevocationStatement> =
        remoteRevocations.snapshot()

    /**
     * Revocation is delegated to the controller, which was constructed with this same store
     * instance.
     */
    fun revoke(serial: DeviceSerial): Boolean = controller.revoke(serial)

    /**
     * Re-emit root-signed facts for revoked credentials this runtime issued.
     * This method never signs on another root's behalf.
     */
    fun localRevocationStatements(
        nowMs: Long = System.currentTimeMillis(),
    ): List<DeviceRevocationStatement> = store.snapshot().mapNotNull { credential ->
        val value = if (
            store.isRevoked(credential.certificate.serial) &&
            credential.certificate.rootIdentityId.contentEquals(identity.rootIdentityId()) &&
            credential.rootSigningPublicKey.contentEquals(identity.signingPublicKey())
        ) {
            // A statement is produced only for revoked serials whose certificate root identifier
            // and root key both belong to this identity. revokedAtMs is the supplied nowMs rather
            // than a stored revocation time, so each call yields statements with a fresh
            // timestamp.
            DeviceRevocationStatementIssuer.issue(
                DeviceRevocationStatement(
                    rootIdentityId = credential.certificate.rootIdentityId,
                    rootSigningPublicKey = credential.rootSigningPublicKey,
                    deviceSerial = credential.certificate.serial,
                    revokedAtMs = nowMs,
                    signature = ByteArray(0),
                ),
                identity::signWithIdentity,
            )
        } else {
            null
        }
        value
    }

    fun exportHandoff(credential: IssuedDeviceCredential): String =
        DelegatedDeviceCredentialHandoffCodec.encode(
            DelegatedDeviceCredentialHandoff(
                certificate = credential.certificate,
                rootSigningPublicKey = credential.rootSigningPublicKey,
            )
        )

    fun importHandoff(code: String, nowMs: Long = System.currentTimeMillis()): Boolean {
        // A code that fails to decode returns false without touching the store.
        val handoff = DelegatedDeviceCredentialHandoffCodec.decode(code) ?: return false
        val certificate = handoff.certificate
        // The handoff is accepted only when it names this runtime's own signing and Noise keys and
        // nowMs falls in the same half-open window that validation uses.
        if (
            !certificate.deviceSigningPublicKey.contentEquals(identity.signingPublicKey()) ||
            !certificate.deviceNoisePublicKey.contentEquals(identity.staticPublicKey()) ||
            nowMs < certificate.issuedAtMs ||
            nowMs >= certificate.expiresAtMs
        ) return false
        return store.commit(IssuedDeviceCredential(certificate, handoff.rootSigningPublicKey)).also { committed ->
            if (committed) {
                // Only a committed import records its serial. The set is guarded by its own lock
                // and starts empty for each service instance, so fieldCredentialImported reports
                // only imports made since this object was created.
                synchronized(fieldImportedSerials) { fieldImportedSerials += certificate.serial }
            }
        }
    }

    internal fun fieldPairingConfirmed(serial: DeviceSerial): Boolean =
        controller.fieldPairingConfirmed(serial)

    internal fun fieldCredentialImported(serial: DeviceSerial): Boolean =
        synchronized(fieldImportedSerials) { serial in fieldImportedSerials }

    fun storeHealth(): DeviceCredentialStoreHealth = store.health()

    /**
     * The && short-circuits: if the credential store wipe returns false, the remote revocation
     * ledger is not wiped and the method returns false.
     */
    fun panicWipe(): Boolean = store.panicWipe() && remoteRevocations.panicWipe()
}
