package contacts

import app.renbero.mesh.MeshEngine
import app.renbero.protocol.hexToBytes
import app.renbero.store.MutableBlobStore
import app.renbero.sync.ContactsApplyResult
import app.renbero.sync.ContactsSyncLocalContact
import app.renbero.sync.VaultSyncCodec
import app.vault.wire.VaultSyncEvent
import java.util.Base64

/**
 * The contact list contacts sync keeps: the merged rows (at most 256) in [storage], applied to
 * the trusted contacts of the mesh engine ([primary]).
 */
class CallHistoryStore(private val storage: MutableBlobStore, val primary: MeshEngine) {

    /** The rows of the last sync. */
    @Synchronized
    fun all(): List<ContactsSyncLocalContact> = storage.read().lines().mapNotNull(::parseRow)

    /**
     * Same rows as all().
     */
    fun calls(): List<ContactsSyncLocalContact> = all()

    /**
     * Stores the merged contacts and applies them: a contact with both keys is stored with them
     * (unverified unless it is verified here); a synced alias only fills a blank one.
     */
    @Synchronized
    fun replace(merged: ContactsApplyResult) {
        // Entries of any other type are dropped before storing and applying.
        val contacts = merged.contacts.filterIsInstance<ContactsSyncLocalContact>()
        // Only the first 256 rows are stored, yet every contact in the list is applied below.
        storage.write(contacts.take(256).joinToString("\n", transform = ::formatRow))
        val trusted = primary.trustedContacts
        contacts.forEach { contact ->
            val peerId = VaultSyncCodec.hexDecode(contact.peerIdHex) ?: return@forEach
            val noise = contact.noisePublicKeyHex?.let(VaultSyncCodec::hexDecode)
            val signing = contact.signingPublicKeyHex?.let(VaultSyncCodec::hexDecode)
            // Skips the alias step when putSynced returns false. A contact missing either key goes
            // straight to the alias step.
            if (noise != null && signing != null &&
                !trusted.putSynced(peerId, noise, signing, contact.remoteVerified, contact.profileName, contact.deviceName)
            ) return@forEach
            val alias = contact.alias?.takeIf { it.isNotBlank() } ?: return@forEach
            // A local alias is never overwritten. Only a missing or blank one takes the synced
            // alias.
            if (trusted.get(peerId)?.alias.isNullOrBlank()) trusted.setAlias(peerId, alias)
        }
    }

    /**
     * Nine fields joined by '|', with null written as "-". Free text is Base64url, so '|' and
     * newlines in it cannot split a row.
     */
    private fun formatRow(contact: ContactsSyncLocalContact): String = listOf(
        contact.peerIdHex, contact.noisePublicKeyHex, contact.signingPublicKeyHex, text(contact.alias),
        if (contact.verified) "1" else "0", if (contact.remoteVerified) "1" else "0",
        contact.personRootIdentityIdHex, text(contact.profileName), text(contact.deviceName),
    ).joinToString("|") { it ?: "-" }

    private fun parseRow(line: String): ContactsSyncLocalContact? {
        val parts = line.split('|').map { it.takeUnless { part -> part == "-" } }
        // Rows with other than nine fields, or a peer id that won't decode as hex, are skipped
        // without error.
        if (parts.size != 9 || parts[0] == null || runCatching { hexToBytes(parts[0]!!) }.isFailure) return null
        return ContactsSyncLocalContact(
            parts[0], parts[1], parts[2], untext(parts[3]), parts[4] == "1", parts[5] == "1", parts[6],
            untext(parts[7]), untext(parts[8]),
        )
    }

    /**
     * Base64url without padding never yields a lone "-", so an encoded value is never read back as
     * null.
     */
    private fun text(value: String?): String? =
        value?.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it.encodeToByteArray()) }

    private fun untext(value: String?): String? = value?.let { String(Base64.getUrlDecoder().decode(it), Charsets.UTF_8) }
}

/**
 * The sync events one contacts sync run has accepted, by event id ([primary]) and by author and
 * sequence ([secondary]), each to its encoded form: the server can't swap one for another.
 */
class SyncEventIndex {
    val primary = HashMap<String, String>()
    val secondary = HashMap<String, String>()

    /**
     * A later event with the same id, or the same author and sequence, replaces the earlier entry.
     */
    fun index(event: VaultSyncEvent, encoded: String) {
        primary[VaultSyncCodec.encodeBase64Url(event.eventId)] = encoded
        secondary[secondaryKey(event)] = encoded
    }

    /**
     * toUnsignedString prints a negative sequence as its unsigned value, so -1 becomes
     * 18446744073709551615.
     */
    companion object {
        /** Author device id in hex and the author sequence, joined with ':'. */
        fun secondaryKey(event: VaultSyncEvent): String =
            VaultSyncCodec.toHex(event.authorDeviceId) + ":" + java.lang.Long.toUnsignedString(event.authorSequence)
    }
}
