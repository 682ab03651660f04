/*
 * Keeps block, mute and report state for each peer in memory and mirrors it to one text blob: a
 * format tag line followed by one record per line. Each change builds a copied candidate map,
 * writes the whole snapshot through persist, and replaces the field only after the write succeeds.
 * Loading happens once, at construction. A read or parse failure leaves every map empty and marks
 * the store unhealthy. While it is unhealthy, lookups report every peer as blocked and muted and
 * changes are refused until clear succeeds. Every public method is synchronized on the instance.
 */
package app.renbero.store

class PeerSafetyStore(private val storage: MutableBlobStore) {
    /**
     * Running report count for one peer, with the caller-supplied time of its latest report.
     */
    data class LocalReport(val count: Int, val lastReportedAtMs: Long)

    // Each blocked or muted peer maps to the time its block or mute ends; Long.MAX_VALUE lasts.
    private var blocked = linkedMapOf<String, Long>()
    private var muted = linkedMapOf<String, Long>()
    private var reports = linkedMapOf<String, LocalReport>()
    /**
     * Set false by a failed load; only a successful clear sets it back to true.
     */
    private var healthy = true

    init { load() }

    @Synchronized fun isHealthy() = healthy
    /**
     * A missing entry compares as Long.MIN_VALUE, so unknown peers are never blocked. An entry
     * ending at 1000 stops blocking once the clock reaches 1000, but expired entries stay in the
     * map. On a healthy store an id that is not 16 hex digits throws.
     */
    @Synchronized fun isBlocked(peerHex: String): Boolean = !healthy || (blocked[normalized(peerHex)] ?: Long.MIN_VALUE) > System.currentTimeMillis()
    @Synchronized fun isMuted(peerHex: String): Boolean = !healthy || (muted[normalized(peerHex)] ?: Long.MIN_VALUE) > System.currentTimeMillis()
    @Synchronized fun reportFor(peerHex: String): LocalReport? = reports[normalized(peerHex)]

    /**
     * value=false removes the entry whatever untilMs is. The commit writes the candidate with the
     * current mute and report maps and swaps blocked only if that write succeeds.
     */
    @Synchronized fun setBlocked(peerHex: String, value: Boolean, untilMs: Long = Long.MAX_VALUE): Boolean = updateSet(blocked, peerHex, value, untilMs) {
        persist(it, muted, reports).also { ok -> if (ok) blocked = it }
    }

    @Synchronized fun setMuted(peerHex: String, value: Boolean, untilMs: Long = Long.MAX_VALUE): Boolean = updateSet(muted, peerHex, value, untilMs) {
        persist(blocked, it, reports).also { ok -> if (ok) muted = it }
    }

    @Synchronized fun report(peerHex: String, nowMs: Long): LocalReport? {
        // Negative times are refused because load would reject a stored report with a negative
        // timestamp.
        if (!healthy || nowMs < 0) return null
        val key = normalized(peerHex)
        // The count saturates: a first report gives 1, and a prior count of Int.MAX_VALUE stays at
        // Int.MAX_VALUE instead of overflowing.
        val next = LocalReport(((reports[key]?.count ?: 0).coerceAtMost(Int.MAX_VALUE - 1) + 1), nowMs)
        val candidate = LinkedHashMap(reports)
        candidate[key] = next
        if (!persist(blocked, muted, candidate)) return null
        reports = candidate
        return next
    }

    @Synchronized fun clear(): Boolean = try {
        // An empty blob loads as a fresh store. Memory is reset and health restored only if this
        // write does not throw.
        storage.write("")
        blocked.clear(); muted.clear(); reports.clear(); healthy = true
        true
    } catch (_: Exception) { false }

    private fun updateSet(current: Map<String, Long>, peerHex: String, value: Boolean, untilMs: Long, commit: (LinkedHashMap<String, Long>) -> Boolean): Boolean {
        if (!healthy) return false
        val key = normalized(peerHex)
        val next = LinkedHashMap(current)
        if (value) next[key] = untilMs else next.remove(key)
        // An unchanged map skips the write and still returns true, for example when unblocking a
        // peer that was never blocked.
        return if (next == current) true else commit(next)
    }

    private fun persist(nextBlocked: Map<String, Long>, nextMuted: Map<String, Long>, nextReports: Map<String, LocalReport>): Boolean = try {
        val lines = mutableListOf(FORMAT)
        // Sorting by peer makes the same state always serialize the same way. Permanent entries
        // omit the time field, so a line is B|peer rather than B|peer|until.
        lines += nextBlocked.toSortedMap().map { (peer, until) -> "B|$peer" + if (until == Long.MAX_VALUE) "" else "|$until" }
        lines += nextMuted.toSortedMap().map { (peer, until) -> "M|$peer" + if (until == Long.MAX_VALUE) "" else "|$until" }
        lines += nextReports.toSortedMap().map { (peer, report) -> "R|$peer|${report.count}|${report.lastReportedAtMs}" }
        storage.write(lines.joinToString("\n", postfix = "\n"))
        true
    } catch (_: Exception) {
        false
    }

    private fun load() {
        val raw = try { storage.read() } catch (_: Exception) { healthy = false; return }
        if (raw.isBlank()) return
        try {
            val nextBlocked = linkedMapOf<String, Long>()
            val nextMuted = linkedMapOf<String, Long>()
            val nextReports = linkedMapOf<String, LocalReport>()
            // Drops trailing empty strings, such as the one split leaves after the final newline.
            // Empty lines in the middle stay and then fail as unknown records.
            val lines = raw.split('\n').let { it.take(it.indexOfLast(String::isNotEmpty) + 1) }
            require(lines.firstOrNull() == FORMAT)
            lines.drop(1).forEach { line ->
                val parts = line.split('|')
                // A non-null result from put means the same peer appeared twice in a section,
                // which fails the whole load.
                when (parts.firstOrNull()) {
                    "B" -> { require(parts.size in 2..3 && nextBlocked.put(normalized(parts[1]), parts.getOrNull(2)?.toLong() ?: Long.MAX_VALUE) == null) }
                    "M" -> { require(parts.size in 2..3 && nextMuted.put(normalized(parts[1]), parts.getOrNull(2)?.toLong() ?: Long.MAX_VALUE) == null) }
                    "R" -> {
                        require(parts.size == 4)
                        val peer = normalized(parts[1])
                        val count = parts[2].toInt()
                        val at = parts[3].toLong()
                        require(count > 0 && at >= 0L && nextReports.put(peer, LocalReport(count, at)) == null)
                    }
                    else -> throw IllegalStateException("unknown safety record")
                }
            }
            // Fields are replaced only after every line has parsed.
            blocked = nextBlocked; muted = nextMuted; reports = nextReports
        } catch (_: Exception) {
            blocked.clear(); muted.clear(); reports.clear(); healthy = false
        }
    }

    private fun normalized(value: String): String {
        val hex = value.lowercase()
        // Ids are exactly 16 hex characters; lowercasing makes lookups ignore case.
        require(hex.length == 16 && hex.all { it in '0'..'9' || it in 'a'..'f' }) { "invalid peer id" }
        return hex
    }

    companion object { private const val FORMAT = "peer-safety-v1" }
}
