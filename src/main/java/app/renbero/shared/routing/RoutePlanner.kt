/*
 * Picks one transport by walking a fixed priority ladder, returning at the first rung that user
 * policy permits and the network snapshot reports reachable. Each rung that is skipped appends its
 * reason to one shared considered list, and active() appends the selected reason last, so the
 * decision records the path taken in order. Online delivery is gated by onlinePolicyBlock before
 * reachability is checked. Text requests try BLE or courier before going online, and file requests
 * try them only after online fails. When nothing is selected, the result waits if a policy blocked
 * online or the device is offline with a local path permitted; otherwise it is unavailable.
 */
package app.renbero.shared.routing

import kotlin.ranges.coerceAtLeast

/**
 * Chooses a transport without treating "available" as "allowed".
 *
 * Priority is:
 * 1. local LAN;
 * 2. Wi-Fi Aware / Peer-to-Peer Wi-Fi;
 * 3. BLE or courier for textual messages;
 * 4. online (direct, TURN relay, or asynchronous mailbox when the caller permits it),
 *    subject to explicit cellular/metered/quota policy;
 * 5. BLE or courier file transfer for files;
 * 6. wait until policy or topology changes.
 */
class RoutePlanner {
    fun choose(
        policy: UserTransportPolicy,
        network: NetworkSnapshot,
        request: RouteRequest
    ): RouteDecision {
        // Shared by the helpers below; the order of appends follows the order of checks.
        val considered = mutableListOf<RouteReason>()

        if (!policy.allowLocalNetwork) {
            considered += RouteReason.LOCAL_NETWORK_DISABLED
        } else if (network.localPeerReachable) {
            return active(TransportKind.LOCAL_LAN, RouteReason.SELECTED_LOCAL_LAN, considered)
        } else {
            considered += RouteReason.LOCAL_PEER_UNREACHABLE
        }

        if (!policy.allowPeerToPeerWifi) {
            considered += RouteReason.P2P_WIFI_DISABLED
        } else if (!network.peerToPeerWifiSupported) {
            considered += RouteReason.P2P_WIFI_UNSUPPORTED
        } else if (network.peerToPeerWifiReachable) {
            return active(TransportKind.P2P_WIFI, RouteReason.SELECTED_P2P_WIFI, considered)
        } else {
            // An unreachable P2P peer reuses LOCAL_PEER_UNREACHABLE, so that reason may appear
            // twice in considered.
            considered += RouteReason.LOCAL_PEER_UNREACHABLE
        }

        // When this helper returns null, it has already recorded both BLE_UNREACHABLE and
        // COURIER_UNREACHABLE.
        if (request.isTextLike) {
            chooseBleOrCourier(network, considered)?.let { return it }
        }

        // A metered opt-in lifts only the large-file Wi-Fi requirement for this request;
        // the user's explicit cellular preferences and the monthly quota still apply.
        val onlineFailure = onlinePolicyBlock(policy, network, request)
        // A policy block takes precedence over reachability, so a blocked request never records
        // ONLINE_UNAVAILABLE, even when offline.
        if (onlineFailure != null) {
            considered += onlineFailure
        } else if (!network.onlineAvailable) {
            considered += RouteReason.ONLINE_UNAVAILABLE
        } else if (network.receiverOnline) {
            return active(TransportKind.WEBRTC_DIRECT, RouteReason.SELECTED_WEBRTC_DIRECT, considered)
        } else {
            // With the receiver offline, the relay is tried first, then the mailbox, which also
            // needs the request to accept asynchronous delivery.
            considered += RouteReason.RECEIVER_OFFLINE
            if (policy.allowRelay && network.relayAvailable) {
                return active(TransportKind.TURN_RELAY, RouteReason.SELECTED_TURN_RELAY, considered)
            }
            if (!policy.allowRelay) considered += RouteReason.RELAY_DISABLED

            if (request.asynchronousDeliveryAllowed && policy.allowMailbox && network.mailboxAvailable) {
                return active(TransportKind.ENCRYPTED_MAILBOX, RouteReason.SELECTED_ENCRYPTED_MAILBOX, considered)
            }
            // Nothing is recorded when the relay or mailbox is allowed but unavailable.
            if (!policy.allowMailbox) considered += RouteReason.MAILBOX_DISABLED
        }

        if (request.isFileLike) {
            // With a 1 MB slowBleWarningBytes, a 5 MB file goes over BLE only if
            // allowLargeFilesOverBle is set.
            val bleAllowed = network.bleReachable &&
                (request.byteCount <= policy.slowBleWarningBytes || policy.allowLargeFilesOverBle)

            if (bleAllowed) {
                // A large file still goes over BLE, but a slowness note precedes SELECTED_BLE.
                if (request.byteCount > policy.slowBleWarningBytes) {
                    considered += RouteReason.BLE_LARGE_FILE_SLOW
                }
                return active(TransportKind.BLE, RouteReason.SELECTED_BLE, considered)
            }

            considered += if (network.bleReachable) {
                RouteReason.BLE_FILE_TOO_LARGE
            } else {
                RouteReason.BLE_UNREACHABLE
            }

            // The courier has no size cap; the threshold only adds a note that several encounters
            // may be needed.
            if (network.courierReachable && policy.allowFileCourier) {
                if (request.byteCount > policy.slowBleWarningBytes) {
                    considered += RouteReason.COURIER_LARGE_FILE_MULTIPLE_ENCOUNTERS
                }
                return active(TransportKind.COURIER, RouteReason.SELECTED_COURIER, considered)
            }
            if (!network.courierReachable) considered += RouteReason.COURIER_UNREACHABLE
        }

        // Wait when a policy blocked the online path, or when offline but a local path is permitted.
        val waiting = onlineFailure != null ||
            (!network.onlineAvailable &&
                (policy.allowLocalNetwork || policy.allowPeerToPeerWifi))

        // Offline with LAN allowed but no peer gives WAITING_FOR_ALLOWED_NETWORK; online with the
        // receiver offline and relay and mailbox failing gives UNAVAILABLE.
        return RouteDecision(
            disposition = if (waiting) {
                RouteDisposition.WAITING_FOR_ALLOWED_NETWORK
            } else {
                RouteDisposition.UNAVAILABLE
            },
            transport = null,
            reason = if (waiting) RouteReason.WAITING_FOR_POLICY_CHANGE_OR_NETWORK else RouteReason.NO_ROUTE_AVAILABLE,
            considered = considered
        )
    }

    /**
     * Returns the first rule that forbids online delivery, or null, checking cellular, then the
     * Wi-Fi size limits, then the quota.
     */
    private fun onlinePolicyBlock(
        policy: UserTransportPolicy,
        network: NetworkSnapshot,
        request: RouteRequest
    ): RouteReason? {
        if (network.cellular) {
            if (request.isFileLike && !policy.allowCellularForFiles) {
                return RouteReason.CELLULAR_FILES_DISABLED
            }
            if (request.isTextLike && !policy.allowCellularForText) {
                return RouteReason.CELLULAR_TEXT_DISABLED
            }
        }

        // The override skips both size checks; constrained is tested first, so an oversized file
        // on a path that is both constrained and metered reports CONSTRAINED_PATH_REQUIRES_WIFI.
        if (!request.allowMeteredOverride && request.isFileLike) {
            if (network.constrained &&
                request.byteCount > policy.largeFileWifiOnlyBytes
            ) return RouteReason.CONSTRAINED_PATH_REQUIRES_WIFI

            if (network.metered &&
                request.byteCount > policy.largeFileWifiOnlyBytes
            ) return RouteReason.METERED_LARGE_FILE_REQUIRES_WIFI
        }

        // The value is clamped at zero: a 10 GB limit with 12 GB used leaves 0, which blocks any
        // positive byteCount but lets a zero-byte request pass.
        val remainingQuota =
            (policy.monthlyOnlineLimitBytes - network.onlineBytesUsedThisMonth)
                .coerceAtLeast(0)
        if (request.byteCount > remainingQuota) return RouteReason.ONLINE_QUOTA_EXCEEDED

        return null
    }

    /**
     * Tries BLE, then courier, with no policy or size check, and records each miss in considered.
     */
    private fun chooseBleOrCourier(
        network: NetworkSnapshot,
        considered: MutableList<RouteReason>
    ): RouteDecision? {
        if (network.bleReachable) {
            return active(TransportKind.BLE, RouteReason.SELECTED_BLE, considered)
        }
        considered += RouteReason.BLE_UNREACHABLE
        if (network.courierReachable) {
            return active(TransportKind.COURIER, RouteReason.SELECTED_COURIER, considered)
        }
        considered += RouteReason.COURIER_UNREACHABLE
        return null
    }

    /**
     * `considered + reason` builds a new list, so later appends to the working list do not alter
     * the decision.
     */
    private fun active(
        transport: TransportKind,
        reason: RouteReason,
        considered: List<RouteReason>
    ) = RouteDecision(
        disposition = RouteDisposition.ACTIVE,
        transport = transport,
        reason = reason,
        considered = considered + reason
    )
}
