package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.toHex
import java.util.Arrays

/**
 * Dedup cache of packet fingerprints already seen.
 * Bounded LinkedHashMap with access-order eviction.
 */
class SeenSet(private val capacity: Int = DEFAULT_CAPACITY) {

    /**
     * The third constructor argument true selects access order, so lookups count as recent use and
     * the least recently touched key is evicted first.
     */
    private val seen: LinkedHashMap<String, Boolean> =
        object : LinkedHashMap<String, Boolean>(capacity, 0.75f, true) {
            // Evicts one entry after each insert once size exceeds capacity, so the map holds at
            // most capacity keys.
            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<String, Boolean>?,
            ): Boolean = size > capacity
        }

    /** Records [key] and returns true if it was a fresh addition. */
    @Synchronized
    fun checkAndRemember(key: String): Boolean =
        seen.put(key, true) == null

    @Synchronized
    fun remember(key: String) {
        seen[key] = true
    }

    @Synchronized
    fun contains(key: String): Boolean = seen.containsKey(key)

    @Synchronized
    fun size(): Int = seen.size

    @Synchronized
    fun clear() {
        seen.clear()
    }

    companion object {
        const val DEFAULT_CAPACITY: Int = 1_000

        /**
         * Builds a fingerprint for dedup. Includes senderId + timestamp
         * + packet type + payload length + payload bytes (for payloads
         * up to 64 bytes) or first/last 16 bytes + payload hash (for larger).
         */
        fun fingerprint(packet: RenbeRoPacket): String {
            val payload = packet.payload
            val sb = StringBuilder()
            // Fields are joined with '|' so adjacent values cannot run together, e.g. timestamp 12
            // then type 3 versus timestamp 1 then type 23.
            sb.append(packet.senderId.toHex())
            sb.append('|')
            sb.append(packet.timestampMs)
            sb.append('|')
            sb.append(packet.type.code)
            sb.append('|')
            sb.append(payload.size)
            sb.append('|')
            // Payloads of 64 bytes or fewer go in whole; larger ones are reduced so the key length
            // stays bounded.
            if (payload.size <= 64) {
                sb.append(payload.toHex())
            } else {
                // Two large payloads that share size, both 16-byte ends and content hash collapse
                // to one fingerprint and count as duplicates.
                sb.append((payload.copyOfRange(0, 16)).toHex())
                sb.append("..")
                sb.append((payload.copyOfRange(payload.size - 16, payload.size)).toHex())
                sb.append('#')
                sb.append(Arrays.hashCode(payload))
            }
            return sb.toString()
        }
    }
}
