/*
 * Keeps issued device credentials and revoked serials, persisted as one line-based text blob and
 * loaded once at construction. Each change builds a new map or set, writes the whole state, and
 * swaps it in only if the write succeeded, so memory matches storage after any failure. A failed
 * read or parse marks the store unhealthy. Until panicWipe resets it, an unhealthy store refuses
 * changes and denies authorization. Reads return copies, and all public methods are synchronized
 * on the instance.
 */
package app.renbero.trust

import app.renbero.crypto.Ed25519Keys
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DevicePermission
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.MutableBlobStore

import java.security.MessageDigest
import java.util.Base64

class DeviceCredentialStore(
    private val storage: MutableBlobStore,
    private val maxCertificates: Int = MAX_CERTIFICATES,
    private val maxRevocations: Int = MAX_REVOCATIONS,
) {
    /**
     * These are replaced, not edited, on commit and revoke. load and panicWipe clear them in
     * place.
     */
    private var certificates = linkedMapOf<DeviceSerial, IssuedDeviceCredential>()
    private var revoked = linkedSetOf<DeviceSerial>()
    private var health = DeviceCredentialStoreHealth.HEALTHY

    init {
        // A limit of zero or less throws before any storage read.
        require(maxCertificates > 0 && maxRevocations > 0)
        load()
    }

    @Synchronized
    fun health(): DeviceCredentialStoreHealth = health

    @Synchronized
    fun snapshot(): List<IssuedDeviceCredential> =
        certificates.values.map { it.copyCredential() }

    @Synchronized
    fun get(serial: DeviceSerial): IssuedDeviceCredential? =
        certificates[serial]?.copyCredential()

    @Synchronized
    fun isRevoked(serial: DeviceSerial): Boolean = serial in revoked

    @Synchronized
    fun commit(credential: IssuedDeviceCredential): Boolean {
        // Credentials with a bad key, key hash or signature are never stored.
        if (health != DeviceCredentialStoreHealth.HEALTHY || !credential.isValid()) return false
        val serial = credential.certificate.serial
        if (serial in revoked) return false
        // A repeated serial returns true only if the stored credential encodes identically, and a
        // different credential never replaces it.
        certificates[serial]?.let { return it.sameEncoded(credential) }
        if (certificates.size >= maxCertificates) return false
        val next = LinkedHashMap(certificates)
        next[serial] = credential.copyCredential()
        // persist returns null on a failed write, so the map is kept and the result is false.
        return persist(next, revoked)?.also { certificates = next } != null
    }

    @Synchronized
    fun revoke(serial: DeviceSerial): Boolean {
        if (health != DeviceCredentialStoreHealth.HEALTHY) return false
        // Revoking again writes nothing. The certificate stays stored but authorize reports
        // REVOKED first.
        if (serial in revoked) return true
        if (revoked.size >= maxRevocations) return false
        val next = LinkedHashSet(revoked).apply { add(serial) }
        return persist(certificates, next)?.also { revoked = next } != null
    }

    @Synchronized
    fun authorize(
        serial: DeviceSerial,
        permission: DevicePermission,
        nowMs: Long,
    ): DeviceAuthorization {
        // An unhealthy store reports every serial as BAD_SIGNATURE.
        if (health != DeviceCredentialStoreHealth.HEALTHY) return DeviceAuthorization.BAD_SIGNATURE
        if (serial in revoked) return DeviceAuthorization.REVOKED
        val credential = certificates[serial] ?: return DeviceAuthorization.BAD_SIGNATURE
        // The signature is checked again on each call, not only at commit.
        if (!credential.isValid()) return DeviceAuthorization.BAD_SIGNATURE
        val certificate = credential.certificate
        // issuedAtMs counts as valid and expiresAtMs does not; with 1000 and 2000, 1999 is allowed
        // and 2000 is EXPIRED.
        if (nowMs < certificate.issuedAtMs) return DeviceAuthorization.NOT_YET_VALID
        if (nowMs >= certificate.expiresAtMs) return DeviceAuthorization.EXPIRED
        if (permission !in certificate.permissions) return DeviceAuthorization.PERMISSION_DENIED
        return DeviceAuthorization.ALLOWED
    }

    @Synchronized
    fun panicWipe(): Boolean = try {
        // If this write throws, memory and health stay as they were. A blank blob loads later as
        // an empty, healthy store.
        storage.write("")
        certificates.clear()
        revoked.clear()
        health = DeviceCredentialStoreHealth.HEALTHY
        true
    } catch (_: Exception) {
        false
    }

    private fun load() {
        val encoded = try {
            storage.read()
        } catch (_: Exception) {
            // Read failure leaves both collections empty and blocks all changes.
            health = DeviceCredentialStoreHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        if (encoded.isBlank()) return
        try {
            // persist ends with a newline, which leaves one empty trailing element that is dropped
            // here.
            val lines = encoded.split('\n').dropLastWhile { it.isEmpty() }
            require(lines.firstOrNull() == FORMAT)
            // Blank lines inside the blob make the whole load fail.
            require(lines.drop(1).all(String::isNotBlank))
            val nextCertificates = linkedMapOf<DeviceSerial, IssuedDeviceCredential>()
            val nextRevoked = linkedSetOf<DeviceSerial>()
            for (line in lines.drop(1)) {
                val fields = line.split('|')
                when (fields.firstOrNull()) {
                    CERTIFICATE -> {
                        // The count limits also apply on load, so an oversized blob counts as
                        // corrupt.
                        require(fields.size == 3 && nextCertificates.size < maxCertificates)
                        val certificate = checkNotNull(
                            DelegatedDeviceCertificateCodec.decode(decode64(fields[1])),
                        ) { "invalid certificate" }
                        val credential = IssuedDeviceCredential(
                            certificate = certificate,
                            rootSigningPublicKey = decode64(fields[2]),
                        )
                        require(credential.isValid())
                        // A serial seen twice fails the load.
                        require(nextCertificates.put(certificate.serial, credential) == null)
                    }
                    REVOKED -> {
                        require(fields.size == 2 && nextRevoked.size < maxRevocations)
                        // Serials must be 16 bytes written as 32 lowercase hex digits, with no
                        // duplicates.
                        require(nextRevoked.add(DeviceSerial(decodeHex(fields[1], 16))))
                    }
                    else -> error("unknown device trust record")
                }
            }
            certificates = nextCertificates
            revoked = nextRevoked
        } catch (_: Exception) {
            // Any bad record throws away the whole blob instead of keeping part of it.
            certificates.clear()
            revoked.clear()
            health = DeviceCredentialStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    /**
     * Unit on success and null on any exception. Records are sorted by serial hex, so the same
     * state always writes the same text.
     */
    private fun persist(
        nextCertificates: Map<DeviceSerial, IssuedDeviceCredential>,
        nextRevoked: Set<DeviceSerial>,
    ): Unit? = try {
        val lines = mutableListOf(FORMAT)
        nextCertificates.values.sortedBy { encodeHex(it.certificate.serial.copyBytes()) }.forEach {
            lines += CERTIFICATE + "|" + encode64(DelegatedDeviceCertificateCodec.encode(it.certificate)) + "|" +
                encode64(it.rootSigningPublicKey)
        }
        nextRevoked.sortedBy { encodeHex(it.copyBytes()) }.forEach {
            lines += REVOKED + "|" + encodeHex(it.copyBytes())
        }
        storage.write(lines.joinToString("\n", postfix = "\n"))
        Unit
    } catch (_: Exception) {
        null
    }

    /**
     * The key must be 32 bytes, its SHA-256 must equal rootIdentityId, and the Ed25519 signature
     * must verify over the signing encoding.
     */
    private fun IssuedDeviceCredential.isValid(): Boolean {
        val certificate = certificate
        val rootKey = rootSigningPublicKey
        return rootKey.size == 32 &&
            sha256(rootKey).contentEquals(certificate.rootIdentityId) &&
            Ed25519Keys.verify(
                rootKey,
                DelegatedDeviceCertificateCodec.encodeForSigning(certificate),
                certificate.signature,
            )
    }

    /**
     * Encoding and decoding the certificate gives a separate instance, so callers cannot change
     * stored state.
     */
    private fun IssuedDeviceCredential.copyCredential(): IssuedDeviceCredential =
        IssuedDeviceCredential(
            requireNotNull(DelegatedDeviceCertificateCodec.decode(DelegatedDeviceCertificateCodec.encode(certificate))),
            rootSigningPublicKey.copyOf(),
        )

    private fun IssuedDeviceCredential.sameEncoded(other: IssuedDeviceCredential): Boolean =
        DelegatedDeviceCertificateCodec.encode(certificate)
            .contentEquals(DelegatedDeviceCertificateCodec.encode(other.certificate)) &&
            rootSigningPublicKey.contentEquals(other.rootSigningPublicKey)

    private fun sha256(value: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(value)

    private fun encode64(value: ByteArray): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(value)

    private fun decode64(value: String): ByteArray =
        Base64.getUrlDecoder().decode(value)

    /**
     * Two lowercase digits per byte, so 0x0a becomes "0a".
     */
    private fun encodeHex(value: ByteArray): String =
        value.joinToString("") { "%02x".format(it) }

    private fun decodeHex(value: String, bytes: Int): ByteArray {
        // Uppercase digits or a wrong length throw, and load treats that as corruption.
        require(value.length == bytes * 2 && value.all { it in '0'..'9' || it in 'a'..'f' })
        return ByteArray(bytes) { value.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    companion object {
        const val MAX_CERTIFICATES = 256
        const val MAX_REVOCATIONS = 512
        private const val FORMAT = "device-trust-v1"
        private const val CERTIFICATE = "cert"
        private const val REVOKED = "revoked"
    }
}
