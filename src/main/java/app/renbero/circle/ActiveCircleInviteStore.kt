/*
 * Keeps Active Circle invites in memory keyed by id and mirrors them to a blob store as line-based
 * text, loading that text once at construction. Every change builds a new map, writes it through
 * persist, and only then replaces the in-memory records, so a failed write leaves the current
 * state untouched. A read or decode failure at load marks the store unhealthy, after which put,
 * setDiscoverable, mark and prune refuse to run until panicWipe succeeds. All public methods
 * synchronize on the instance.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleEnrollmentQrCodec
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleInviteCodec
import app.renbero.store.MutableBlobStore
import java.security.MessageDigest
import java.util.Base64

/** Persists Active Circle invites and tracks their status. */
class ActiveCircleInviteStore(
    private val storage: MutableBlobStore,
    private val maximumRecords: Int = MAXIMUM_RECORDS,
) {
    /**
     * Insertion-ordered map from invite id to invite, replaced wholesale after each successful
     * persist.
     */
    private val records = LinkedHashMap<String, ActiveCircleInvite>()
    /**
     * load sets this to CORRUPT_OR_UNAVAILABLE, and only panicWipe sets it back.
     */
    private var storeHealth = ActiveCircleInviteStoreHealth.HEALTHY

    init {
        // load uses maximumRecords to cap how many records it decodes, so the bound is checked
        // first.
        require(maximumRecords > 0)
        load()
    }

    @Synchronized fun health(): ActiveCircleInviteStoreHealth = storeHealth

    /**
     * Newest first, with ties on creation time broken by id so the order is stable.
     */
    @Synchronized fun snapshot(): List<ActiveCircleInvite> =
        records.values.sortedWith(compareByDescending(ActiveCircleInvite::createdAtMs).thenBy { it.id })

    /**
     * Keeps ACTIVE invites with createdAtMs <= nowMs < expiresAtMs whose epoch matches the
     * circle's current epoch, and a null from currentEpoch never matches. For example, an invite
     * created at 100 and expiring at 200 is kept at 199 and dropped at 200.
     */
    @Synchronized fun active(nowMs: Long, currentEpoch: (CircleId) -> Long?): List<ActiveCircleInvite> =
        snapshot().filter { invite ->
            invite.status == ActiveCircleInviteStatus.ACTIVE &&
                nowMs < invite.expiresAtMs &&
                nowMs >= invite.createdAtMs &&
                currentEpoch(invite.circleId) == invite.epoch
        }

    /**
     * Returns false when the store is unhealthy, the invite is invalid, capacity is reached or the
     * write fails, and in each of these cases records stay unchanged.
     */
    @Synchronized fun put(value: ActiveCircleInvite): Boolean {
        if (storeHealth != ActiveCircleInviteStoreHealth.HEALTHY || !valid(value)) return false
        val next = LinkedHashMap(records)
        // Only one invite per circle stays active; the others are revoked.
        next.entries.filter {
            it.value.circleId == value.circleId &&
                it.value.id != value.id &&
                it.value.status == ActiveCircleInviteStatus.ACTIVE
        }.forEach { next[it.key] = it.value.revoked() }
        // Capacity counts revoked and expired records too, and replacing an existing id is never
        // limited. With 32 stored records and a new id, the put fails even though siblings were
        // just revoked.
        if (!next.containsKey(value.id) && next.size >= maximumRecords) return false
        next[value.id] = value
        if (!persist(next)) return false
        records.clear(); records.putAll(next); return true
    }

    /**
     * Only ACTIVE invites can change visibility, because the null from the lambda makes update
     * return false.
     */
    @Synchronized fun setDiscoverable(id: String, discoverable: Boolean): Boolean =
        update(id) { current -> if (current.status == ActiveCircleInviteStatus.ACTIVE) current.copy(discoverable = discoverable) else null }

    /**
     * Discoverability survives only when the new status is ACTIVE, so marking an invite CONSUMED,
     * for example, clears it.
     */
    @Synchronized fun mark(id: String, status: ActiveCircleInviteStatus): Boolean =
        update(id) { it.copy(status = status, discoverable = it.discoverable && status == ActiveCircleInviteStatus.ACTIVE) }

    /**
     * Moves this circle's ACTIVE invites whose epoch differs from currentEpoch to
     * EPOCH_INVALIDATED and hides them.
     */
    @Synchronized fun invalidateEpoch(circleId: CircleId, currentEpoch: Long): Boolean {
        if (records.values.none {
            it.circleId == circleId && it.status == ActiveCircleInviteStatus.ACTIVE && it.epoch != currentEpoch
        }) {
            // Nothing matches, so the store is not rewritten.
            return true
        }
        val next = LinkedHashMap<String, ActiveCircleInvite>()
        records.forEach { (id, invite) ->
            next[id] = if (
                invite.circleId == circleId &&
                invite.status == ActiveCircleInviteStatus.ACTIVE &&
                invite.epoch != currentEpoch
            ) {
                invite.copy(status = ActiveCircleInviteStatus.EPOCH_INVALIDATED, discoverable = false)
            } else {
                invite
            }
        }
        if (!persist(next)) return false
        records.clear(); records.putAll(next); return true
    }

    /**
     * Unknown ids give null, which is not in the set, so they are not denied.
     */
    @Synchronized fun isDenied(id: String): Boolean = records[id]?.status in setOf(
        ActiveCircleInviteStatus.CONSUMED,
        ActiveCircleInviteStatus.REVOKED,
        ActiveCircleInviteStatus.EPOCH_INVALIDATED,
    )

    /**
     * Drops invites with expiresAtMs <= nowMs whatever their status, so nowMs 500 removes an
     * invite expiring at 500.
     */
    @Synchronized fun prune(nowMs: Long): Boolean {
        if (storeHealth != ActiveCircleInviteStoreHealth.HEALTHY || nowMs < 0) return false
        val next = LinkedHashMap(records.filterValues { it.expiresAtMs > nowMs })
        // Nothing expired, so nothing is written.
        if (next.size == records.size) return true
        if (!persist(next)) return false
        records.clear(); records.putAll(next); return true
    }

    /**
     * Storage is cleared first, and if that write throws, memory and health stay as they were.
     */
    @Synchronized fun panicWipe(): Boolean = try {
        storage.write(""); records.clear(); storeHealth = ActiveCircleInviteStoreHealth.HEALTHY; true
    } catch (_: Exception) { false }

    private fun ActiveCircleInvite.revoked() = copy(status = ActiveCircleInviteStatus.REVOKED, discoverable = false)
    /**
     * A transform that returns null, an invalid result or a failed write each leave records
     * unchanged.
     */
    private fun update(id: String, transform: (ActiveCircleInvite) -> ActiveCircleInvite?): Boolean {
        if (storeHealth != ActiveCircleInviteStoreHealth.HEALTHY) return false
        val current = records[id] ?: return false
        val updated = transform(current) ?: return false
        if (!valid(updated)) return false
        val next = LinkedHashMap(records); next[id] = updated
        if (!persist(next)) return false
        records.clear(); records.putAll(next); return true
    }

    /**
     * Besides the field bounds, the bundle must decode and its inner invite must match the circle,
     * epoch and both times. The id must also be the SHA-256 hex of the encoded inner invite.
     */
    private fun valid(invite: ActiveCircleInvite): Boolean {
        if (
            !ID.matches(invite.id) ||
            invite.epoch < 1 ||
            invite.createdAtMs < 0 ||
            invite.expiresAtMs <= invite.createdAtMs ||
            invite.sas.length != 6 ||
            invite.sas.any { !it.isDigit() } ||
            invite.memberCount !in 1..20 ||
            invite.publicLabel != invite.publicLabel.trim() ||
            invite.publicLabel.encodeToByteArray().size > 48
        ) return false
        val qr = CircleEnrollmentQrCodec.decode(invite.enrollmentBundle) ?: return false
        val inner = qr.invite
        return inner.circleId == invite.circleId &&
            inner.epoch == invite.epoch &&
            inner.issuedAtMs == invite.createdAtMs &&
            inner.expiresAtMs == invite.expiresAtMs &&
            invite.id == sha256(CircleInviteCodec.encode(inner))
    }

    private fun load() {
        // A read error marks the store unusable, and records are still empty at this point.
        val raw = try { storage.read() } catch (_: Exception) {
            storeHealth = ActiveCircleInviteStoreHealth.CORRUPT_OR_UNAVAILABLE; return
        }
        // Blank storage means an empty, healthy store.
        if (raw.isBlank()) return
        try {
            val lines = raw.split('\n')
            // The first line must be the format tag, and the text must end with a newline, which
            // split turns into a trailing empty element.
            require(lines.firstOrNull() == FORMAT && lines.lastOrNull() == "")
            val decoded = LinkedHashMap<String, ActiveCircleInvite>()
            lines.drop(1).dropLast(1).forEach { line ->
                val parts = line.split('|')
                // Each record needs 13 fields, and more lines than maximumRecords fails the whole
                // load.
                require(parts.size == 13 && parts[0] == RECORD && decoded.size < maximumRecords)
                // hex demands exactly 32 lowercase hex characters, and bad numbers or unknown
                // status names throw, which is caught below.
                val invite = ActiveCircleInvite(
                    id = parts[1],
                    circleId = CircleId(hex(parts[2], 16)),
                    epoch = parts[3].toLong(),
                    createdAtMs = parts[4].toLong(),
                    expiresAtMs = parts[5].toLong(),
                    memberCount = parts[6].toInt(),
                    sas = parts[7],
                    discoverable = when (parts[8]) { CHECK -> true; "0" -> false; else -> error("visibility") },
                    status = ActiveCircleInviteStatus.valueOf(parts[9]),
                    publicLabel = Base64.getUrlDecoder().decode(parts[10]).decodeToString(),
                    enrollmentBundle = Base64.getUrlDecoder().decode(parts[11]).decodeToString(),
                )
                // Each loaded record passes the same valid check as put, and its last field must
                // equal CHECK.
                require(parts[12] == CHECK && valid(invite))
                // A repeated id fails the load instead of overwriting the earlier record.
                require(decoded.put(invite.id, invite) == null)
            }
            // Records are replaced only after every line has decoded, so one bad line leaves none
            // loaded.
            records.clear(); records.putAll(decoded)
        } catch (_: Exception) {
            // Any decode failure discards everything and marks the store corrupt.
            records.clear(); storeHealth = ActiveCircleInviteStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    /**
     * Writes the format line and then one '|'-joined line per invite, oldest first with id as
     * tie-break, ending with the newline load expects, and returns false if anything throws.
     */
    private fun persist(values: Map<String, ActiveCircleInvite>): Boolean = try {
        // Label and bundle are URL-safe Base64, so a '|' or newline inside them cannot split
        // fields or lines.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val lines = buildList {
            add(FORMAT)
            values.values.sortedWith(compareBy(ActiveCircleInvite::createdAtMs, ActiveCircleInvite::id))
                .forEach { invite ->
                    add(listOf(
                        RECORD,
                        invite.id,
                        invite.circleId.copyBytes().hex(),
                        invite.epoch,
                        invite.createdAtMs,
                        invite.expiresAtMs,
                        invite.memberCount,
                        invite.sas,
                        if (invite.discoverable) "1" else "0",
                        invite.status.name,
                        encoder.encodeToString(invite.publicLabel.encodeToByteArray()),
                        encoder.encodeToString(invite.enrollmentBundle.encodeToByteArray()),
                        CHECK,
                    ).joinToString("|"))
                }
        }
        storage.write(lines.joinToString("\n", postfix = "\n")); true
    } catch (_: Exception) { false }

    /**
     * Lowercase 64-character hex, which is the form the ID regex accepts.
     */
    private fun sha256(value: ByteArray) = MessageDigest.getInstance("SHA-256").digest(value).hex()
    /**
     * Two lowercase hex digits per byte, so byte -1 gives "ff".
     */
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }
    private fun hex(value: String, expectedBytes: Int): ByteArray {
        require(value.length == expectedBytes * 2 && value.all { it in '0'..'9' || it in 'a'..'f' })
        // Each pair parses in base 16, so "ff" gives 255, which toByte wraps to -1.
        return ByteArray(expectedBytes) { value.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    companion object {
        private const val FORMAT = "active-circle-invites-v1"
        private const val RECORD = ""
        private const val CHECK = "1"
        /**
         * Default capacity when the constructor is given none.
         */
        private const val MAXIMUM_RECORDS = 32
        private val ID = Regex("[0-9a-f]{64}")
    }
}
