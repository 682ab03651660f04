package app.renbero.shared.routing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RoutePlannerTest {
    private val planner = RoutePlanner()
    private val text = RouteRequest(ContentClass.TEXT, 200)
    private val photo = RouteRequest(ContentClass.AUDIO_IMAGE, MEBIBYTE)
    private val video = RouteRequest(ContentClass.FILE_VIDEO, 30 * MEBIBYTE)
    /**
     * The baseline every case copies: online, with the receiver online and no other path
     * reachable.
     */
    private val online = NetworkSnapshot(onlineAvailable = true, receiverOnline = true)

    private fun choose(request: RouteRequest, network: NetworkSnapshot, policy: UserTransportPolicy = UserTransportPolicy()) =
        planner.choose(policy, network, request)

    private fun assertRoute(transport: TransportKind?, reason: RouteReason, decision: RouteDecision) {
        assertEquals(transport, decision.transport)
        assertEquals(reason, decision.reason)
    }

    @Test
    fun localPathsComeFirstAndAreUsedOnlyWhenAllowed() {
        val lan = choose(photo, online.copy(localPeerReachable = true))
        assertRoute(TransportKind.LOCAL_LAN, RouteReason.SELECTED_LOCAL_LAN, lan)
        // Only the chosen reason is listed because the LAN is checked first and ends the search.
        assertEquals(listOf(RouteReason.SELECTED_LOCAL_LAN), lan.considered)
        val p2pNetwork = online.copy(localPeerReachable = true, peerToPeerWifiSupported = true, peerToPeerWifiReachable = true)
        val p2p = choose(photo, p2pNetwork, UserTransportPolicy(allowLocalNetwork = false, allowPeerToPeerWifi = true))
        assertRoute(TransportKind.P2P_WIFI, RouteReason.SELECTED_P2P_WIFI, p2p)
        // The disabled LAN is still recorded, ahead of the P2P choice, so considered keeps the
        // order of the checks.
        assertEquals(listOf(RouteReason.LOCAL_NETWORK_DISABLED, RouteReason.SELECTED_P2P_WIFI), p2p.considered)
        val unsupported = choose(photo, online, UserTransportPolicy(allowPeerToPeerWifi = true))
        assertTrue(RouteReason.P2P_WIFI_UNSUPPORTED in unsupported.considered)
    }

    @Test
    fun textPrefersBleAndCourierBeforeOnlineWhileFilesGoOnline() {
        assertRoute(TransportKind.BLE, RouteReason.SELECTED_BLE, choose(text, online.copy(bleReachable = true)))
        assertRoute(TransportKind.COURIER, RouteReason.SELECTED_COURIER, choose(text, online.copy(courierReachable = true)))
        // With BLE and online both reachable, text takes BLE but a photo takes the online direct
        // path.
        assertRoute(TransportKind.WEBRTC_DIRECT, RouteReason.SELECTED_WEBRTC_DIRECT, choose(photo, online.copy(bleReachable = true)))
    }

    @Test
    fun offlineReceiverFallsBackToRelayThenMailboxWithConsent() {
        val offline = online.copy(receiverOnline = false, relayAvailable = true, mailboxAvailable = true)
        assertRoute(TransportKind.TURN_RELAY, RouteReason.SELECTED_TURN_RELAY, choose(text, offline))
        val mailbox = choose(text, offline, UserTransportPolicy(allowRelay = false))
        assertRoute(TransportKind.ENCRYPTED_MAILBOX, RouteReason.SELECTED_ENCRYPTED_MAILBOX, mailbox)
        assertTrue(RouteReason.RELAY_DISABLED in mailbox.considered)
        // Without consent to asynchronous delivery, and with no relay, nothing can deliver:
        // UNAVAILABLE, not waiting.
        val noConsent = choose(text.copy(asynchronousDeliveryAllowed = false), offline.copy(relayAvailable = false))
        assertEquals(RouteDisposition.UNAVAILABLE, noConsent.disposition)
        assertRoute(null, RouteReason.NO_ROUTE_AVAILABLE, noConsent)
    }

    @Test
    fun cellularMeteredConstrainedAndQuotaPoliciesMakeTheRouteWait() {
        // A policy block leaves no transport, waits for an allowed network, and names the blocking
        // rule in considered.
        fun blockedBy(reason: RouteReason, decision: RouteDecision) {
            assertEquals(RouteDisposition.WAITING_FOR_ALLOWED_NETWORK, decision.disposition)
            assertRoute(null, RouteReason.WAITING_FOR_POLICY_CHANGE_OR_NETWORK, decision)
            assertTrue(reason.name, reason in decision.considered)
        }
        blockedBy(RouteReason.CELLULAR_FILES_DISABLED, choose(photo, online.copy(cellular = true)))
        blockedBy(RouteReason.CELLULAR_TEXT_DISABLED, choose(text, online.copy(cellular = true), UserTransportPolicy(allowCellularForText = false)))
        blockedBy(RouteReason.METERED_LARGE_FILE_REQUIRES_WIFI, choose(video, online.copy(metered = true)))
        blockedBy(RouteReason.CONSTRAINED_PATH_REQUIRES_WIFI, choose(video, online.copy(constrained = true)))
        // A gibibyte already used this month puts a one-mebibyte photo over the default quota.
        blockedBy(RouteReason.ONLINE_QUOTA_EXCEEDED, choose(photo, online.copy(onlineBytesUsedThisMonth = GIBIBYTE)))
        // The metered opt-in lifts the Wi-Fi rule but not the user's cellular choice.
        assertRoute(TransportKind.WEBRTC_DIRECT, RouteReason.SELECTED_WEBRTC_DIRECT, choose(video.copy(allowMeteredOverride = true), online.copy(metered = true)))
        blockedBy(RouteReason.CELLULAR_FILES_DISABLED, choose(video.copy(allowMeteredOverride = true), online.copy(metered = true, cellular = true)))
    }

    @Test
    fun filesUseBleOrCourierOnlyAfterOnlineFailsAndWithinPolicy() {
        // Nothing online; only BLE and a courier can be reached.
        val offline = NetworkSnapshot(bleReachable = true, courierReachable = true)
        val slow = choose(video, offline)
        assertRoute(TransportKind.BLE, RouteReason.SELECTED_BLE, slow)
        assertTrue(RouteReason.BLE_LARGE_FILE_SLOW in slow.considered)
        val courier = choose(video, offline, UserTransportPolicy(allowLargeFilesOverBle = false))
        assertRoute(TransportKind.COURIER, RouteReason.SELECTED_COURIER, courier)
        assertTrue(RouteReason.BLE_FILE_TOO_LARGE in courier.considered)
        assertTrue(RouteReason.COURIER_LARGE_FILE_MULTIPLE_ENCOUNTERS in courier.considered)
        val none = choose(video, offline, UserTransportPolicy(allowLargeFilesOverBle = false, allowFileCourier = false))
        assertEquals(RouteDisposition.WAITING_FOR_ALLOWED_NETWORK, none.disposition)
        // This differs from the case above only in the local network; once that is disallowed too,
        // the result is UNAVAILABLE instead of waiting.
        val nothingAllowed = choose(video, offline, UserTransportPolicy(allowLocalNetwork = false, allowLargeFilesOverBle = false, allowFileCourier = false))
        assertEquals(RouteDisposition.UNAVAILABLE, nothingAllowed.disposition)
    }

    @Test
    fun authenticatedRoutesFeedThePlannerThroughTheirSnapshot() {
        // The token ties updates and detaches to one attachment; at orders updates of that
        // attachment.
        fun route(transport: TransportKind, token: Long, at: Long = 0, connected: Boolean = true, authenticated: Boolean = true) =
            AuthenticatedRouteState(transport, token, true, true, connected, authenticated, true, at, 0, 0, RouteIoResult.IDLE, RouteIoResult.IDLE, 1_000, 1_000)
        val registry = AuthenticatedRouteRuntimeRegistry()
        assertTrue(registry.attach(route(TransportKind.LOCAL_LAN, 2, authenticated = false)))
        // A second attach for a transport that is already attached fails, even with the same
        // token.
        assertFalse(registry.attach(route(TransportKind.LOCAL_LAN, 2)))
        assertTrue(registry.attach(route(TransportKind.ENCRYPTED_MAILBOX, 1, connected = false)))
        // An update under a token the transport was not attached with is refused.
        assertFalse(registry.update(route(TransportKind.LOCAL_LAN, 1, at = 5)))
        // An unauthenticated LAN route may advertise but is not ready, so the mailbox carries the text.
        val network = registry.snapshot().toNetworkSnapshot()
        assertFalse(network.localPeerReachable)
        assertTrue(network.onlineAvailable && network.mailboxAvailable)
        assertRoute(TransportKind.ENCRYPTED_MAILBOX, RouteReason.SELECTED_ENCRYPTED_MAILBOX, choose(text, network))
        assertTrue(registry.update(route(TransportKind.LOCAL_LAN, 2, at = 5)))
        // An update older than the one already held is refused.
        assertFalse(registry.update(route(TransportKind.LOCAL_LAN, 2, at = 4)))
        assertRoute(TransportKind.LOCAL_LAN, RouteReason.SELECTED_LOCAL_LAN, choose(text, registry.snapshot().toNetworkSnapshot()))
        // Detaching needs the token the route was attached with.
        assertFalse(registry.detach(TransportKind.LOCAL_LAN, 1))
        assertTrue(registry.detach(TransportKind.LOCAL_LAN, 2))
        assertNull(registry.snapshot().state(TransportKind.LOCAL_LAN))
    }
}
