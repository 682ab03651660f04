package app.renbero.store

class PeerSafetyStore(private val storage: MutableBlobStore) {
    data class LocalReport(val count: Int, val lastReportedAtMs: Long)

    private var blocked = linkedSetOf<String>()
    private var muted = linkedSetOf<String>()
    private var reports = linkedMapOf<String, LocalReport>()
    private var healthy = true

    init { load() }

    @Synchronized fun isHealthy() = healthy
    @Synchronized fun isBlocked(peerHex: String): Boolean = !healthy || normalized(peerHex) in blocked
    @Synchronized fun isMuted(peerHex: String): Boolean = !healthy || normalized(peerHex) in muted
    @Synchronized fun reportFor(peerHex: String): LocalReport? = reports[normalized(peerHex)]

    @Synchronized fun setBlocked(peerHex: String, value: Boolean): Boolean = updateSet(blocked, peerHex, value) {
        persist(it, muted, reports).also { ok -> if (ok) blocked = it }
    }

    @Synchronized fun setMuted(peerHex: String, value: Boolean): Boolean = updateSet(muted, peerHex, value) {
        persist(blocked, it, reports).also { ok -> if (ok) muted = it }
    }

    @Synchronized fun report(peerHex: String, nowMs: Long): LocalReport? {
        if (!healthy || nowMs < 0) return null
        val key = normalized(peerHex)
        val next = LocalReport(((reports[key]?.count ?: 0).coerceAtMost(Int.MAX_VALUE - 1) + 1), nowMs)
        val candidate = LinkedHashMap(reports)
        candidate[key] = next
        if (!persist(blocked, muted, candidate)) return null
        reports = candidate
        return next
    }

    @Synchronized fun clear(): Boolean = try {
        storage.write("")
        blocked.clear(); muted.clear(); reports.clear(); healthy = true
        true
    } catch (_: Exception) { false }

    private fun updateSet(current: Set<String>, peerHex: String, value: Boolean, commit: (LinkedHashSet<String>) -> Boolean): Boolean {
        if (!healthy) return false
        val key = normalized(peerHex)
        val next = LinkedHashSet(current)
        if (value) next.add(key) else next.remove(key)
        return if (next == current) true else commit(next)
    }

    private fun persist(nextBlocked: Set<String>, nextMuted: Set<String>, nextReports: Map<String, LocalReport>): Boolean = try {
        val lines = mutableListOf(FORMAT)
        lines += nextBlocked.sorted().map { "B|$it" }
        lines += nextMuted.sorted().map { "M|$it" }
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
            val nextBlocked = linkedSetOf<String>()
            val nextMuted = linkedSetOf<String>()
            val nextReports = linkedMapOf<String, LocalReport>()
            val lines = raw.split('\n').let { it.take(it.indexOfLast(String::isNotEmpty) + 1) }
            require(lines.firstOrNull() == FORMAT)
            lines.drop(1).forEach { line ->
                val parts = line.split('|')
                when (parts.firstOrNull()) {
                    "B" -> { require(parts.size == 2 && nextBlocked.add(normalized(parts[1]))) }
                    "M" -> { require(parts.size == 2 && nextMuted.add(normalized(parts[1]))) }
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
            blocked = nextBlocked; muted = nextMuted; reports = nextReports
        } catch (_: Exception) {
            blocked.clear(); muted.clear(); reports.clear(); healthy = false
        }
    }

    private fun normalized(value: String): String {
        val hex = value.lowercase()
        require(hex.length == 16 && hex.all { it in '0'..'9' || it in 'a'..'f' }) { "invalid peer id" }
        return hex
    }

    companion object { private const val FORMAT = "peer-safety-v1" }
}
