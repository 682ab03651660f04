package app.renbero.lan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DirectLanTextDeliveryCoordinatorTest {
    private val peer = "0123456789abcdef"
    private val pending = mutableListOf<PendingDirectLanText>()
    private val meshSends = mutableListOf<Pair<String, String>>()
    private val lanSends = mutableListOf<String>()
    private val fallbackQueued = mutableListOf<String>()
    /**
     * Scheduled work is queued, not run. The test invokes each step by hand after moving now, so
     * timing is deterministic.
     */
    private val scheduled = ArrayDeque<() -> Unit>()
    private var now = 1_000_000L
    private var lanUp = false
    /**
     * lanWrites is the result sendLan reports for each write.
     */
    private var lanWrites = true

    private val coordinator = DirectLanTextDeliveryCoordinator(
        persistPending = { pending += it; true },
        markLanWritten = { _, _ -> true },
        markFallbackQueued = { _, id -> fallbackQueued += id; true },
        markDelivered = { _, id -> pending.removeAll { it.logicalMessageIdHex == id } },
        acknowledgeMeshDelivery = { _, _ -> true },
        pendingForPeer = { p -> pending.filter { p == null || it.peerHex == p } },
        isLanAuthenticated = { lanUp },
        isPeerBlocked = { false },
        hasChatConsent = { true },
        sendLan = { _, _, _, text -> lanSends += text; lanWrites },
        sendMesh = { p, text, _ -> meshSends += p to text; true },
        schedule = { _, work -> scheduled.addLast(work) },
        nowMs = { now },
    )

    @Test
    fun aLanTextWithNoAckFallsBackToTheMeshAfterTheWindow() {
        lanUp = true
        assertTrue(coordinator.send(peer, "hello"))
        assertEquals(listOf("hello"), lanSends)
        // The LAN session drops: the retry cannot write, and once the text is 8 s old it goes
        // over the mesh under the same logical id.
        lanUp = false
        now += 2_000
        // First retry at 2 s: LAN is down, but the text is too young for the mesh.
        scheduled.removeFirst().invoke()
        assertTrue(meshSends.isEmpty())
        // The text is now 8 s old, so this retry must fall back.
        now += 6_000
        scheduled.removeFirst().invoke()
        assertEquals(listOf(peer to "hello"), meshSends)
        // The fallback is recorded under the pending entry's logical id, and the entry stays
        // pending because nothing marked it delivered.
        assertEquals(listOf(pending.single().logicalMessageIdHex), fallbackQueued)
    }
}
