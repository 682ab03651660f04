/*
 * Keeps a map from each signing key's SHA-256 hex to a peer hex and that peer's signing and noise
 * keys. The map is loaded once from the blob store when the object is built, and the whole file is
 * rewritten after each accepted remember. The synchronized methods share that map, and resolve
 * hands out key copies by root id.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleRootId
import app.renbero.store.MutableBlobStore
import java.security.MessageDigest
import java.util.Base64

class LanCircleTrustStore(private val storage: MutableBlobStore) {
    private val entries = LinkedHashMap<String, Entry>()
    init { load() }

    /**
     * Returns false with no change if the lowercased peer isn't 16 hex chars, either key isn't 32
     * bytes, or the peer isn't the hex of the first 8 bytes of the noise key's SHA-256.
     */
    @Synchronized fun remember(peerHex: String, signingPublicKey: ByteArray, noisePublicKey: ByteArray): Boolean {
        val peer = peerHex.lowercase()
        if (!PEER_HEX.matches(peer) ||
            signingPublicKey.size != 32 ||
            noisePublicKey.size != 32 ||
            !sha256(noisePublicKey).copyOf(8).toHex().equals(peer, ignoreCase = true)
        ) return false
        // The root is the 64-char hex SHA-256 of the signing key, the same form that load checks
        // against ROOT_HEX.
        val root = sha256(signingPublicKey).toHex()
        val previous = entries[root]
        // An existing root can be remembered again only with identical keys and peer, so repeating
        // a call succeeds and just rewrites storage.
        if (previous != null && (
                previous.signingPublicKey.contentEquals(signingPublicKey) == false ||
                    previous.noisePublicKey.contentEquals(noisePublicKey) == false ||
                    previous.peerHex != peer
                )
        ) return false
        // A peer already bound under any root must keep the same keys, so one peer can't gain a
        // second signing key.
        if (entries.values.any { it.peerHex == peer && (
                it.signingPublicKey.contentEquals(signingPublicKey) == false ||
                    it.noisePublicKey.contentEquals(noisePublicKey) == false
                )
        }) return false
        // This snapshot restores the map if persist throws, keeping memory and storage in step.
        val before = entries.toMap()
        entries[root] = Entry(peer, signingPublicKey.copyOf(), noisePublicKey.copyOf())
        return try { persist(); true } catch (_: RuntimeException) { entries.clear(); entries.putAll(before); false }
    }

    /**
     * The lookup key is the hex of the root id's bytes. It returns null when the root is unknown,
     * and otherwise a copy so callers can't alter the stored key.
     */
    @Synchronized fun resolve(rootIdentityId: CircleRootId): ByteArray? = entries[rootIdentityId.copyBytes().toHex()]?.signingPublicKey?.copyOf()

    /**
     * Storage is written before the map is cleared, so a failed write leaves every entry in place
     * and returns false.
     */
    @Synchronized fun panicWipe(): Boolean =
        try { storage.write(HEADER); entries.clear(); true } catch (_: RuntimeException) { false }

    // A single malformed or inconsistent line discards the whole stored file.
    private fun load() {
        // A failed read or an absent payload leaves the store empty.
        val payload = runCatching { storage.read() }.getOrNull() ?: return
        if (payload.isBlank()) return
        val lines = payload.lineSequence().toList()
        if (lines.firstOrNull() != HEADER.trimEnd()) return
        val loaded = LinkedHashMap<String, Entry>()
        lines.drop(1).filter { it.isNotBlank() }.forEach { line ->
            val fields = line.split('|')
            if (fields.size != 4 || !ROOT_HEX.matches(fields[0]) || !PEER_HEX.matches(fields[1])) return
            val signing = runCatching { DECODER.decode(fields[2]) }.getOrNull()
                ?.takeIf { it.size == 32 } ?: return
            val noise = runCatching { DECODER.decode(fields[3]) }.getOrNull()
                ?.takeIf { it.size == 32 } ?: return
            // Both ids are derived again from the decoded keys, so a line whose hex doesn't match
            // its keys is rejected.
            if (sha256(signing).toHex() != fields[0] || sha256(noise).copyOf(8).toHex() != fields[1]) return
            // A repeated root also counts as inconsistent.
            if (loaded.put(fields[0], Entry(fields[1], signing, noise)) != null) return
        }
        entries.putAll(loaded)
    }

    private fun persist() {
        // Lines are sorted by root so the output is stable. Each line is root|peer|signing|noise,
        // and each 32-byte key becomes 43 unpadded URL-safe base64 chars.
        val body = entries.toSortedMap().map { (root, entry) ->
            listOf(root, entry.peerHex, ENCODER.encodeToString(entry.signingPublicKey),
                ENCODER.encodeToString(entry.noisePublicKey)).joinToString("|")
        }.joinToString(separator = "\n", postfix = if (entries.isEmpty()) "" else "\n")
        storage.write(HEADER + body)
    }

    private fun sha256(value: ByteArray) = MessageDigest.getInstance("SHA-256").digest(value)
    /**
     * Each byte becomes two lowercase hex digits; for example, 0x0A becomes "0a".
     */
    private fun ByteArray.toHex() = joinToString(separator = "") { "%02x".format(it.toInt() and 0xff) }
    private data class Entry(val peerHex: String, val signingPublicKey: ByteArray, val noisePublicKey: ByteArray)
    companion object {
        private const val HEADER: String = "lan-circle-trust-v1\n"
        private val ROOT_HEX: Regex = Regex("[0-9a-f]{64}")
        private val PEER_HEX: Regex = Regex("[0-9a-f]{16}")
        private val ENCODER: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()
        /**
         * The decoder accepts base64 without padding, which matches what ENCODER writes.
         */
        private val DECODER: Base64.Decoder = Base64.getUrlDecoder()
    }
}
