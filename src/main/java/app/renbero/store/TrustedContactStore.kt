/*
 * Keeps an insertion-ordered map of contacts keyed by the hex form of their 8-byte peer id. The
 * map is loaded once from the blob store at construction and rewritten in full after each
 * successful change. Callers record identities verified on this device, contacts synced from
 * another device, and aliases; every public method is synchronized on the store, so the map and
 * its written text stay consistent. The entry count is capped by maxEntries both when adding and
 * when loading. Each contact becomes one pipe-separated line, with nulls written as a dash and
 * free text in unpadded URL-safe Base64.
 */
package app.renbero.store

import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import java.util.Base64

class TrustedContactStore(
    private val storage: MutableBlobStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val maxEntries: Int = MAX_ENTRIES,
) {
    // Re-putting an existing key in this LinkedHashMap keeps the key's original position, so
    // updates do not reorder contacts.
    private val contacts = linkedMapOf<String, TrustedContact>()

    init {
        // Runs before any other method can be called; lines that fail parsing are dropped rather
        // than thrown.
        load()
    }

    // Copies the value list so callers can iterate it outside the lock, but the TrustedContact
    // objects themselves are shared.
    @Synchronized
    fun snapshot(): List<TrustedContact> = contacts.values.toList()

    /** Every stored contact, in insertion order; the same list as [snapshot]. */
    @Synchronized
    fun all(): List<TrustedContact> = snapshot()

    // An id of the wrong size yields a hex key of another length, so it simply finds nothing.
    @Synchronized
    fun get(peerId: ByteArray): TrustedContact? = contacts[toHex(peerId)]

    // Records an identity confirmed on this device, replacing any prior entry but keeping its
    // alias.
    @Synchronized
    fun markVerified(peerId: ByteArray, noiseStatic: ByteArray, signingPublic: ByteArray): Boolean {
        // The peer id must equal the one derived from the Noise static key, so a verified entry
        // always has consistent keys.
        if (peerId.size != 8 || noiseStatic.size != 32 || signingPublic.size != 32 ||
            !NoiseCrypto.peerIdFromStatic(noiseStatic).contentEquals(peerId)
        ) return false
        val key = toHex(peerId)
        // The cap only blocks new keys: with 256 entries, re-verifying a known peer succeeds and a
        // new peer returns false.
        if (!contacts.containsKey(key) && contacts.size >= maxEntries) return false
        // Only the alias is carried over; remoteVerified, names, personRootIdentityId and
        // lastSeenMs are not passed from the old entry.
        val existingAlias = contacts[key]?.alias
        contacts[key] = TrustedContact(
            peerId = peerId.copyOf(),
            fingerprint = NoiseCrypto.fingerprint(noiseStatic),
            noiseStatic = noiseStatic.copyOf(),
            signingPublic = signingPublic.copyOf(),
            verified = true,
            alias = existingAlias,
            verifiedAtMs = clock(),
        )
        persist()
        return true
    }

    /**
     * Stores a contact synced from another device of the account with its keys. A contact
     * verified here keeps its own keys; the peer id must derive from the Noise key.
     */
    @Synchronized
    fun putSynced(
        peerId: ByteArray, noiseStatic: ByteArray, signingPublic: ByteArray,
        remoteVerified: Boolean, profileName: String?, deviceName: String?,
    ): Boolean {
        if (peerId.size != 8 || noiseStatic.size != 32 || signingPublic.size != 32 ||
            !NoiseCrypto.peerIdFromStatic(noiseStatic).contentEquals(peerId)
        ) return false
        val key = toHex(peerId)
        val existing = contacts[key]
        // Returns true without writing, so a sync reports success while leaving local verification
        // intact.
        if (existing?.verified == true) return true
        if (existing == null && contacts.size >= maxEntries) return false
        // verified and verifiedAtMs are not passed here, so a synced entry never gets them from
        // the sync call.
        contacts[key] = TrustedContact(
            peerId = peerId.copyOf(),
            fingerprint = NoiseCrypto.fingerprint(noiseStatic),
            noiseStatic = noiseStatic.copyOf(),
            signingPublic = signingPublic.copyOf(),
            alias = existing?.alias,
            remoteVerified = remoteVerified,
            profileName = profileName,
            deviceName = deviceName,
        )
        persist()
        return true
    }

    @Synchronized
    fun setAlias(peerId: ByteArray, alias: String?): Boolean {
        if (peerId.size != 8) return false
        val key = toHex(peerId)
        // The cap is checked before the alias is known, so clearing the alias of an unknown peer
        // on a full store returns false.
        if (!contacts.containsKey(key) && contacts.size >= maxEntries) return false
        // Trims, cuts to 32 UTF-16 chars and turns blank into null: "  Bob  " becomes "Bob", "   "
        // becomes null.
        val safeAlias = alias?.trim()?.take(MAX_ALIAS_CHARS)?.ifEmpty { null }
        val existing = contacts[key]
        // No entry and no alias means there is nothing to store, so it succeeds without writing.
        if (existing == null && safeAlias == null) return true
        // A new entry here holds only the peer id and alias, with no keys or fingerprint.
        contacts[key] = existing?.copy(alias = safeAlias) ?: TrustedContact(peerId.copyOf(), alias = safeAlias)
        persist()
        return true
    }

    @Synchronized
    fun setAliasForPeers(peerIds: List<ByteArray>, alias: String?): Boolean {
        // Duplicates collapse by hex key, so a repeated id counts once toward the limit.
        val targets = peerIds
            .map { it.copyOf() }
            .distinctBy { toHex(it) }
        if (targets.any { it.size != 8 }) return false
        val safeAlias = alias?.trim()?.take(MAX_ALIAS_CHARS)?.ifEmpty { null }
        // Only peers without an entry that would receive a new one count against the limit.
        val newTargets = targets.count { !contacts.containsKey(toHex(it)) && safeAlias != null }
        // The check runs before any change, so the batch is all or nothing: 250 entries plus 10
        // new aliased peers gives 260 > 256, and nothing changes.
        if (contacts.size + newTargets > maxEntries) return false

        for (peerId in targets) {
            val key = toHex(peerId)
            val existing = contacts[key]
            when {
                existing != null -> contacts[key] = existing.copy(alias = safeAlias)
                // A null alias for a peer without an entry is skipped, matching how newTargets
                // counted it.
                safeAlias != null -> contacts[key] = TrustedContact(peerId, alias = safeAlias)
            }
        }
        persist()
        return true
    }

    @Synchronized
    fun isVerifiedIdentity(
        peerId: ByteArray,
        fingerprint: String,
        noiseStatic: ByteArray? = null,
        signingPublic: ByteArray? = null,
    ): Boolean {
        val contact = contacts[toHex(peerId)] ?: return false
        // Every condition must hold; the fingerprint compares case-insensitively, and the keys are
        // checked only when the caller supplies them.
        return contact.verified &&
            contact.fingerprint.equals(fingerprint, ignoreCase = true) &&
            (noiseStatic == null || contact.noiseStatic?.contentEquals(noiseStatic) == true) &&
            (signingPublic == null || contact.signingPublic?.contentEquals(signingPublic) == true)
    }

    @Synchronized
    fun clear() {
        contacts.clear()
        // load treats this blank text as no contacts.
        storage.write("")
    }

    private fun persist() {
        // The field order is the format that load reads by index, thirteen fields from version to
        // lastSeenMs, so the two must change together.
        storage.write(contacts.values.joinToString("\n") { contact ->
            listOf(
                VERSION,
                toHex(contact.peerId),
                contact.fingerprint ?: NONE,
                if (contact.verified) "1" else "0",
                contact.verifiedAtMs.toString(),
                contact.noiseStatic?.let(::toHex) ?: NONE,
                contact.signingPublic?.let(::toHex) ?: NONE,
                contact.alias?.let {
                    // Base64 keeps pipes and newlines in user text from breaking the line and
                    // field splitting.
                    Base64.getUrlEncoder().withoutPadding().encodeToString(it.encodeToByteArray())
                } ?: NONE,
                if (contact.remoteVerified) "1" else "0",
                contact.personRootIdentityId?.let(::toHex) ?: NONE,
                contact.profileName?.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it.encodeToByteArray()) } ?: NONE,
                contact.deviceName?.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it.encodeToByteArray()) } ?: NONE,
                contact.lastSeenMs.toString(),
            ).joinToString("|")
        })
    }

    private fun load() {
        val raw = storage.read()
        if (raw.isBlank()) return
        // Lines are limited before they are validated, so skipped lines still count toward
        // maxEntries.
        for (line in raw.lineSequence().take(maxEntries)) {
            val parts = line.split('|')
            // Lines written before the synced fields were kept have 8 fields; theirs stay default.
            if ((parts.size != 8 && parts.size != 13) || parts[0] != VERSION) continue
            // Bad hex, a bad number or bad Base64 drops only this line; return@runCatching
            // likewise leaves just this line.
            runCatching {
                val peerId = hexToBytes(parts[1])
                val fingerprint = parts[2].takeUnless { it == NONE }
                val verifiedRaw = parts[3]
                val timestamp = parts[4].toLong()
                val noiseRaw = parts[5].takeUnless { it == NONE }?.let(::hexToBytes)
                val signingRaw = parts[6].takeUnless { it == NONE }?.let(::hexToBytes)
                val alias = parts[7].takeUnless { it == NONE }
                    ?.let { String(Base64.getUrlDecoder().decode(it), Charsets.UTF_8) }
                    ?.take(MAX_ALIAS_CHARS)
                // Fields 10 and 11 hold the profile and device names; for 8-field lines this list
                // is empty and both names become null.
                val names = parts.drop(10).take(2).map { name ->
                    name.takeUnless { it == NONE }?.let { String(Base64.getUrlDecoder().decode(it), Charsets.UTF_8) }
                }

                val verified = verifiedRaw == "1"
                // An unverified line is accepted as is, but a verified flag is restored only if
                // both 32-byte keys exist and the peer id and fingerprint recompute from the Noise
                // key.
                val verifiedIdentityValid = !verified || (
                    fingerprint != null &&
                        noiseRaw?.size == 32 &&
                        signingRaw?.size == 32 &&
                        NoiseCrypto.peerIdFromStatic(noiseRaw).contentEquals(peerId) &&
                        NoiseCrypto.fingerprint(noiseRaw).equals(fingerprint, ignoreCase = true)
                    )
                if (peerId.size != 8 || !verifiedIdentityValid) return@runCatching

                contacts[toHex(peerId)] = TrustedContact(
                    peerId = peerId.copyOf(),
                    fingerprint = fingerprint,
                    noiseStatic = noiseRaw?.copyOf(),
                    signingPublic = signingRaw?.copyOf(),
                    verified = verified,
                    alias = alias,
                    verifiedAtMs = timestamp,
                    remoteVerified = parts.getOrNull(8) == "1",
                    personRootIdentityId = parts.getOrNull(9)?.takeUnless { it == NONE }?.let(::hexToBytes),
                    profileName = names.getOrNull(0),
                    deviceName = names.getOrNull(1),
                    lastSeenMs = parts.getOrNull(12)?.toLong() ?: 0L,
                )
            }
        }
    }

    companion object {
        /**
         * The first field of each line; a line with another tag is skipped on load.
         */
        private const val VERSION = "v1"
        /**
         * Stands for a null field in the written line.
         */
        private const val NONE = "-"
        const val MAX_ENTRIES = 256
        const val MAX_ALIAS_CHARS = 32
    }
}
