/*
 * Holds one immutable snapshot of the phone side of a browser link: its phase, identity code and
 * invite text, generation, sas, peer fingerprint and hex, chosen route, TURN flags, a status line
 * for the user, enrollment progress and the browser key. Changes are made by building a new
 * instance through copy, whose bit mask says which fields to keep from an existing state. The
 * three-argument constructor builds the idle starting state. equals, hashCode and toString cover
 * all fifteen fields.
 */
package app.signaling;

import app.renbero.internal.DigestMixer;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.online.WebRtcNetworkRoute;
import kotlin.jvm.internal.Intrinsics;

/**
 * The full constructor checks only expectedIdentityCode, inviteInput and status for null. copy
 * checks every reference field except generation and route, so those two are the only ones that
 * may be null in a state built through copy.
 */
public final class BrowserLinkState {
    public final AndroidBrowserLinkPhase phase;

    public final String expectedIdentityCode;

    public final String inviteInput;

    public final String invite;

    /**
     * Nullable; the idle state built by the defaults constructor leaves it null.
     */
    public final Long generation;

    public final String sas;

    public final String peerFingerprint;

    public final String peerHex;

    /**
     * Nullable, and null in the idle state.
     */
    public final WebRtcNetworkRoute route;

    public final boolean turnRequested;

    public final boolean turnRelayOnly;

    /**
     * In the idle state this is one of two fixed messages, chosen by bit 0x800 of the defaults
     * constructor.
     */
    public final String status;

    public final boolean enrollmentPending;

    public final String enrolledSerialHex;

    /** The browser's identity key (base64url) from the pairing invite the phone connects to. */
    public final String browserKey;

    /**
     * Stores every argument as given. Null is refused only for the three checked parameters, so
     * the other strings are checked only when an instance comes from copy.
     */
    public BrowserLinkState(AndroidBrowserLinkPhase phase, String expectedIdentityCode, String inviteInput, String invite, Long generation, String sas, String peerFingerprint, String peerHex, WebRtcNetworkRoute route, boolean turnRequested, boolean turnRelayOnly, String status, boolean enrollmentPending, String enrolledSerialHex, String browserKey) {
        Intrinsics.checkNotNullParameter(expectedIdentityCode, "expectedIdentityCode");
        Intrinsics.checkNotNullParameter(inviteInput, "inviteInput");
        Intrinsics.checkNotNullParameter(status, "status");
        this.phase = phase;
        this.expectedIdentityCode = expectedIdentityCode;
        this.inviteInput = inviteInput;
        this.invite = invite;
        this.generation = generation;
        this.sas = sas;
        this.peerFingerprint = peerFingerprint;
        this.peerHex = peerHex;
        this.route = route;
        this.turnRequested = turnRequested;
        this.turnRelayOnly = turnRelayOnly;
        this.status = status;
        this.enrollmentPending = enrollmentPending;
        this.enrolledSerialHex = enrolledSerialHex;
        this.browserKey = browserKey;
    }

    // Set bits in defaults replace the matching argument with its default value.
    public BrowserLinkState(String expectedIdentityCode, String inviteInput, int defaults) {
        // Bit 2 blanks expectedIdentityCode and bit 4 blanks inviteInput. Bit 0x800 picks the
        // status: clear gives the channel-closed message, set gives the prompt to paste the
        // browser invite and press connect. All other fields are fixed: phase IDLE, empty strings,
        // null generation and route, false flags. Example: defaults 0x806 yields empty codes with
        // the paste prompt, while defaults 0 keeps both given codes with the closed message.
        this(AndroidBrowserLinkPhase.IDLE, (defaults & 2) == 0 ? expectedIdentityCode : "", (defaults & 4) == 0 ? inviteInput : "", "", null, "", "", "", null, false, false,
                (defaults & 0x800) == 0 ? "Браузерный канал закрыт." : "Вставьте приглашение из браузера и нажмите «Подключить».", false, "", "");
    }

    // Each set bit in mask keeps the corresponding value of the given state.
    public static BrowserLinkState copy(BrowserLinkState state, AndroidBrowserLinkPhase phase, String expectedIdentityCode, String inviteInput, String invite, Long generation, String sas, String peerFingerprint, String peerHex, WebRtcNetworkRoute route, boolean turnRequested, boolean turnRelayOnly, String status, boolean enrollmentPending, String enrolledSerialHex, String browserKey, int mask) {
        // Bits run from 1 for phase up to 0x4000 for browserKey, in field order, and a clear bit
        // takes the argument. Example: mask 0x77FF has only 0x800 clear, so every field is kept
        // from state except status, which comes from the argument.
        AndroidBrowserLinkPhase newPhase = (mask & 1) == 0 ? phase : state.phase;
        String newExpectedIdentityCode = (mask & 2) == 0 ? expectedIdentityCode : state.expectedIdentityCode;
        String newInviteInput = (mask & 4) == 0 ? inviteInput : state.inviteInput;
        String newInvite = (mask & 8) == 0 ? invite : state.invite;
        Long newGeneration = (mask & 16) == 0 ? generation : state.generation;
        String newSas = (mask & 0x20) == 0 ? sas : state.sas;
        String newPeerFingerprint = (mask & 0x40) == 0 ? peerFingerprint : state.peerFingerprint;
        String newPeerHex = (mask & 0x80) == 0 ? peerHex : state.peerHex;
        WebRtcNetworkRoute newRoute = (mask & 0x100) == 0 ? route : state.route;
        boolean newTurnRequested = (mask & 0x200) == 0 ? turnRequested : state.turnRequested;
        boolean newTurnRelayOnly = (mask & 0x400) == 0 ? turnRelayOnly : state.turnRelayOnly;
        String newStatus = (mask & 0x800) == 0 ? status : state.status;
        boolean newEnrollmentPending = (mask & 0x1000) == 0 ? enrollmentPending : state.enrollmentPending;
        String newEnrolledSerialHex = (mask & 0x2000) == 0 ? enrolledSerialHex : state.enrolledSerialHex;
        String newBrowserKey = (mask & 0x4000) == 0 ? browserKey : state.browserKey;
        // Throws NullPointerException for a null state, even when mask is 0 and no field of state
        // was read above.
        state.getClass();
        // Whether a value came from the arguments or from state, a null in any of these ten fields
        // throws here before an instance is built.
        Intrinsics.checkNotNullParameter(newPhase, "phase");
        Intrinsics.checkNotNullParameter(newExpectedIdentityCode, "expectedIdentityCode");
        Intrinsics.checkNotNullParameter(newInviteInput, "inviteInput");
        Intrinsics.checkNotNullParameter(newInvite, "invite");
        Intrinsics.checkNotNullParameter(newSas, "sas");
        Intrinsics.checkNotNullParameter(newPeerFingerprint, "peerFingerprint");
        Intrinsics.checkNotNullParameter(newPeerHex, "peerHex");
        Intrinsics.checkNotNullParameter(newStatus, "status");
        Intrinsics.checkNotNullParameter(newEnrolledSerialHex, "enrolledSerialHex");
        Intrinsics.checkNotNullParameter(newBrowserKey, "browserKey");
        return new BrowserLinkState(newPhase, newExpectedIdentityCode, newInviteInput, newInvite, newGeneration, newSas, newPeerFingerprint, newPeerHex, newRoute, newTurnRequested, newTurnRelayOnly, newStatus, newEnrollmentPending, newEnrolledSerialHex, newBrowserKey);
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof BrowserLinkState)) {
            return false;
        }
        // phase here and route further down are compared by identity. The strings and generation
        // go through Intrinsics.areEqual, where two nulls count as equal.
        if(this.phase != ((BrowserLinkState)other).phase) {
            return false;
        }
        if(!Intrinsics.areEqual(this.expectedIdentityCode, ((BrowserLinkState)other).expectedIdentityCode)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.inviteInput, ((BrowserLinkState)other).inviteInput)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.invite, ((BrowserLinkState)other).invite)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.generation, ((BrowserLinkState)other).generation)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.sas, ((BrowserLinkState)other).sas)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.peerFingerprint, ((BrowserLinkState)other).peerFingerprint)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.peerHex, ((BrowserLinkState)other).peerHex)) {
            return false;
        }
        if(this.route != ((BrowserLinkState)other).route) {
            return false;
        }
        if(this.turnRequested != ((BrowserLinkState)other).turnRequested) {
            return false;
        }
        if(this.turnRelayOnly != ((BrowserLinkState)other).turnRelayOnly) {
            return false;
        }
        if(!Intrinsics.areEqual(this.status, ((BrowserLinkState)other).status)) {
            return false;
        }
        if(this.enrollmentPending != ((BrowserLinkState)other).enrollmentPending) {
            return false;
        }
        if(!Intrinsics.areEqual(this.enrolledSerialHex, ((BrowserLinkState)other).enrolledSerialHex)) {
            return false;
        }
        return Intrinsics.areEqual(this.browserKey, ((BrowserLinkState)other).browserKey);
    }

    @Override
    public int hashCode() {
        // Folds the fields into the running value in declaration order, passing the value so far,
        // the multiplier 0x1F and the next field to the helper calls. generation and route add 0
        // when null, and browserKey's hash is added last, outside the helpers.
        int hash = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.phase.hashCode() * 0x1F, 0x1F, this.expectedIdentityCode), 0x1F, this.inviteInput), 0x1F, this.invite);
        hash = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a((hash + (this.generation == null ? 0 : this.generation.hashCode())) * 0x1F, 0x1F, this.sas), 0x1F, this.peerFingerprint), 0x1F, this.peerHex);
        hash = com.google.crypto.tink.shaded.protobuf.a_2.d(org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d((hash + (this.route == null ? 0 : this.route.hashCode())) * 0x1F, 0x1F, this.turnRequested), 0x1F, this.turnRelayOnly), 0x1F, this.status), 0x1F, this.enrollmentPending);
        return this.browserKey.hashCode() + org.bouncycastle.jcajce.provider.digest.a_2.a(hash, 0x1F, this.enrolledSerialHex);
    }

    @Override
    public String toString() {
        // The label reads AndroidBrowserLinkState rather than the class name, and every field is
        // written out, sas and peer values included.
        StringBuilder builder = new StringBuilder("AndroidBrowserLinkState(phase=");
        builder.append(this.phase);
        builder.append(", expectedIdentityCode=");
        builder.append(this.expectedIdentityCode);
        builder.append(", inviteInput=");
        builder.append(this.inviteInput);
        builder.append(", invite=");
        builder.append(this.invite);
        builder.append(", generation=");
        builder.append(this.generation);
        builder.append(", sas=");
        builder.append(this.sas);
        builder.append(", peerFingerprint=");
        builder.append(this.peerFingerprint);
        builder.append(", peerHex=");
        builder.append(this.peerHex);
        builder.append(", route=");
        builder.append(this.route);
        builder.append(", turnRequested=");
        builder.append(this.turnRequested);
        builder.append(", turnRelayOnly=");
        builder.append(this.turnRelayOnly);
        builder.append(", status=");
        builder.append(this.status);
        builder.append(", enrollmentPending=");
        builder.append(this.enrollmentPending);
        builder.append(", enrolledSerialHex=");
        builder.append(this.enrolledSerialHex);
        builder.append(", browserKey=");
        // browserKey and the closing parenthesis are handed to DigestMixer.finish, whose result is
        // the returned text.
        return DigestMixer.finish(builder, this.browserKey, ")");
    }
}
