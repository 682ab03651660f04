package app.signaling

import app.renbero.online.AndroidBrowserLinkPhase
import app.renbero.online.WebRtcNetworkRoute

/** [BrowserLinkState.copy] with named fields, each keeping the current value unless given. */
fun BrowserLinkState.copy(
    phase: AndroidBrowserLinkPhase = this.phase,
    expectedIdentityCode: String = this.expectedIdentityCode,
    inviteInput: String = this.inviteInput,
    invite: String = this.invite,
    generation: Long? = this.generation,
    sas: String = this.sas,
    peerFingerprint: String = this.peerFingerprint,
    peerHex: String = this.peerHex,
    route: WebRtcNetworkRoute? = this.route,
    turnRequested: Boolean = this.turnRequested,
    turnRelayOnly: Boolean = this.turnRelayOnly,
    status: String = this.status,
    enrollmentPending: Boolean = this.enrollmentPending,
    enrolledSerialHex: String = this.enrolledSerialHex,
    browserKey: String = this.browserKey,
): BrowserLinkState = BrowserLinkState.copy(
    this, phase, expectedIdentityCode, inviteInput, invite, generation, sas, peerFingerprint, peerHex, route,
    turnRequested, turnRelayOnly, status, enrollmentPending, enrolledSerialHex, browserKey, 0
)
