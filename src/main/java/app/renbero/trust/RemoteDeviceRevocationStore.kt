/*
 * Keeps a bounded, persisted set of signed remote-device revocation statements, keyed by root
 * identity and device serial. The constructor loads the stored text and checks it again. Any
 * failure empties the set and marks the store corrupt, and accept then refuses everything until
 * panicWipe succeeds. accept verifies a statement and writes the whole new set to storage before
 * changing memory, so a failed write leaves the in-memory set as it was. Every public method
 * synchronizes on the instance.
 */
package app.renbero.trust

import app.renbero.crypto.Ed25519Keys
import app.renbero.shared.trust.DeviceRevocationStatement
import app.renbero.shared.trust.DeviceRevocationStatementCodec
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.MutableBlobStore
import java.security.MessageDigest
import java.util.Base64

/** Durable monotonic cache of signed remote-device revocations. */
class RemoteDeviceRevocationStore(
    private val storage: MutableBlobStore,
    private val maximumStatements: Int = 1024
) {
    /**
     * The limit must be positive, and it caps both loaded and accepted statements.
     */
    init { require(maximumStatements > 0) }
    private val statements = LinkedHashMap<String, DeviceRevocationStatement>()
    private var health = DeviceCredentialStoreHealth.HEALTHY

    /**
     * This runs after the fields above are initialized, because load writes to statements and
     * health.
     */
    init { load() }

    @Synchronized
    fun health(): DeviceCredentialStoreHealth = health

    @Synchronized
    fun contains(rootIdentityId: ByteArray, serial: DeviceSerial): Boolean =
        statements.containsKey(key(rootIdentityId, serial))

    @Synchronized
    fun snapshot(): List<DeviceRevocationStatement> = statements.values.toList()

    @Synchronized
    fun accept(statement: DeviceRevocationStatement, nowMs: Long): Boolean {
        if (health != DeviceCredentialStoreHealth.HEALTHY || !valid(statement, nowMs)) return false
        val id = key(statement.rootIdentityId, statement.deviceSerial)
        // A repeat revocation of the same device counts as success and does not rewrite storage.
        if (statements.containsKey(id)) return true
        // At capacity, new revocations are refused; older ones are never evicted.
        if (statements.size >= maximumStatements) return false
        val next = LinkedHashMap(statements).apply { put(id, statement) }
        return try {
            storage.write(encode(next.values))
            statements.clear(); statements.putAll(next)
            true
        } catch (e: Exception) {
            false
        }
    }

    @Synchronized
    fun panicWipe(): Boolean {
        return try {
            // Storage is cleared first, and memory and health are reset only if that write
            // succeeds.
            storage.write("")
            statements.clear()
            health = DeviceCredentialStoreHealth.HEALTHY
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun load() {
        try {
            // Blank storage means an empty store, and the empty piece left by a trailing newline
            // is dropped.
            val lines = storage.read().takeIf(String::isNotBlank)?.split('\n')?.dropLastWhile(String::isEmpty) ?: return
            // The first line must be the format tag, and the remaining lines must fit within the
            // limit.
            require(lines.firstOrNull() == FORMAT && lines.size - 1 <= maximumStatements)
            lines.drop(1).forEach { encoded ->
                require(encoded.isNotBlank())
                val statement = DeviceRevocationStatementCodec.decode(
                    Base64.getUrlDecoder().decode(encoded)
                ) ?: error("invalid revocation")
                // Stored statements are checked without a time bound; the offset keeps nowMs + skew from overflowing.
                require(valid(statement, Long.MAX_VALUE - MAX_FUTURE_SKEW_MS))
                // Two lines for the same root and serial are treated as corruption.
                require(statements.put(key(statement.rootIdentityId, statement.deviceSerial), statement) == null)
            }
        } catch (e: Exception) {
            statements.clear(); health = DeviceCredentialStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    private fun valid(statement: DeviceRevocationStatement, nowMs: Long): Boolean {
        // With nowMs 1000, a revokedAtMs of up to 301000 passes.
        if (statement.revokedAtMs > nowMs + MAX_FUTURE_SKEW_MS) return false
        // The root identity id must equal the SHA-256 digest of the signing key, which ties the
        // signature to that id.
        if (!MessageDigest.getInstance("SHA-256").digest(statement.rootSigningPublicKey)
                .contentEquals(statement.rootIdentityId)
        ) return false
        return Ed25519Keys.verify(
            statement.rootSigningPublicKey,
            DeviceRevocationStatementCodec.encodeForSigning(statement),
            statement.signature
        )
    }

    private fun encode(values: Collection<DeviceRevocationStatement>): String = buildString {
        append(FORMAT).append('\n')
        // Sorting by key makes the written text independent of insertion order.
        values.sortedBy { key(it.rootIdentityId, it.deviceSerial) }.forEach { statement ->
            append(Base64.getUrlEncoder().withoutPadding()
                .encodeToString(DeviceRevocationStatementCodec.encode(statement)))
            append('\n')
        }
    }

    /**
     * The key is the lowercase hex of the id and the serial joined by a colon, so id bytes 0A 0B
     * with serial 01 give 0a0b:01.
     */
    private fun key(rootIdentityId: ByteArray, serial: DeviceSerial): String =
        rootIdentityId.joinToString("") { "%02x".format(it) } + ":" +
            serial.copyBytes().joinToString("") { "%02x".format(it) }

    companion object {
        private const val FORMAT = "remote-device-revocations-v1"
        private const val MAX_FUTURE_SKEW_MS = 5 * 60_000L
    }
}
