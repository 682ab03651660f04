/*
 * Chooses the links a packet is forwarded on. Links are reduced to one per logical peer. Either
 * all are returned, or a logarithmic subset is returned with an optional preferred peer first and
 * the rest ranked by a seeded hash or shuffled.
 */
package app.renbero.mesh

import app.renbero.protocol.PacketType
import java.security.MessageDigest
import java.util.Locale
import kotlin.random.Random

object Fanout {

    /**
     * Up to this many distinct peers, every peer is sent to.
     */
    const val FULL_FLOOD_MAX_DEGREE = 4

    // NUL-terminated domain-separation prefix for fanout scores.
    private val DOMAIN: ByteArray = "RenbeRo fanout v1\u0000".encodeToByteArray()

    fun selectLinks(
        candidates: List<FanoutLink>,
        seed: ByteArray,
        forceFullFlood: Boolean = false,
        preferredLogicalPeerKey: String? = null,
        deterministic: Boolean = true,
        random: Random = Random.Default,
    ): List<FanoutLink> {
        // Peer keys are uppercased, so keys differing only in case collapse into one peer.
        val byPeer = candidates.groupBy { it.logicalPeerKey.normalizeFanoutId() }
        // Each peer keeps its lowest transport preference link, with ties broken by canonical
        // source. Sorting fixes the output order.
        val distinct = byPeer.values.map { peerLinks ->
            peerLinks.minWith(compareBy<FanoutLink> { it.transport.preference }.thenBy { it.canonicalSource() })
        }.sortedBy { it.canonicalSource() }

        if (forceFullFlood || distinct.size <= FULL_FLOOD_MAX_DEGREE) return distinct

        // Example: 5 peers give ceil(log2 5)+1 = 4 links, and 10 peers give 5.
        val count = fanoutCount(distinct.size).coerceAtMost(distinct.size)
        val preferred = preferredLogicalPeerKey
            ?.normalizeFanoutId()
            ?.let { key -> distinct.firstOrNull { it.logicalPeerKey.normalizeFanoutId() == key } }
        // Removes the preferred link by identity, since it is an element of `distinct`, so it
        // cannot be sampled twice.
        val remaining = distinct.filterNot { it === preferred }
        val sampled = if (deterministic) {
            // The same seed and peer set always produce the same ranking; lower digests win, and
            // canonical source breaks ties.
            remaining.sortedWith { left, right ->
                val leftScore = score(seed, left.logicalPeerKey.normalizeFanoutId())
                val rightScore = score(seed, right.logicalPeerKey.normalizeFanoutId())
                val byScore = compareUnsigned(leftScore, rightScore)
                if (byScore != 0) byScore else left.canonicalSource().compareTo(right.canonicalSource())
            }
        } else {
            remaining.shuffled(random)
        }
        // The preferred link uses one slot of `count`. If it was not found, all slots come from
        // the sampled peers.
        return listOfNotNull(preferred) + sampled.take(count - (preferred?.let { 1 } ?: 0))
    }

    /**
     * Each address becomes its own peer with an empty seed and random shuffling.
     */
    fun select(candidates: List<String>, random: Random = Random.Default): List<String> =
        selectLinks(
            candidates = candidates.map { address ->
                FanoutLink(
                    address = address,
                    logicalPeerKey = "link:$address",
                    transport = FanoutTransport.CENTRAL,
                )
            },
            seed = ByteArray(0),
            deterministic = false,
            random = random,
        ).map { it.address }

    fun fanoutCount(degree: Int): Int =
        if (degree <= FULL_FLOOD_MAX_DEGREE) degree
        else Math.ceil(Math.log(degree.toDouble()) / Math.log(2.0)).toInt() + 1

    fun requiresFullFlood(type: PacketType?): Boolean = when (type) {
        // These types always flood. Null and every other type return false.
        PacketType.ANNOUNCE, PacketType.NOISE_HANDSHAKE, PacketType.ACK,
        PacketType.FRAGMENT, PacketType.REQUEST_SYNC, PacketType.DEVICE_REVOCATION,
        PacketType.CIRCLE_DISCOVERY -> true
        else -> false
    }

    /** SHA-256(domain || seed || logical peer key); lower digest sorts first. */
    private fun score(seed: ByteArray, logicalPeerKey: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(
            DOMAIN + seed + logicalPeerKey.encodeToByteArray(),
        )

    private fun compareUnsigned(left: ByteArray, right: ByteArray): Int {
        // Compares bytes as unsigned values 0 to 255. The SHA-256 digests compared here always
        // have equal length.
        for (index in left.indices) {
            val difference = (left[index].toInt() and 0xFF).compareTo(right[index].toInt() and 0xFF)
            if (difference != 0) return difference
        }
        return left.size.compareTo(right.size)
    }

    /**
     * Locale.ROOT keeps case folding independent of the device locale.
     */
    private fun String.normalizeFanoutId(): String = uppercase(Locale.ROOT)
}
