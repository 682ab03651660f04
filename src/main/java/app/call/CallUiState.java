/*
 * Immutable snapshot of a call as the UI shows it: lifecycle state, peer identity, media and audio
 * routing choices, network observations, media tracks and per-kind signalling counters. Every
 * field is final, so a changed state is a new instance, built either by the short constructor's
 * idle defaults or by copy$default, which keeps or replaces each field according to one bit of a
 * mask. The main constructor derives muted from microphoneEnabled, so the two cannot disagree.
 * equals, hashCode and toString cover every field except the derived muted.
 */
package app.call;

import app.call.mailbox.TurnBrokerFailure;
import app.renbero.call.CallAudioRoute;
import app.renbero.shared.call.CallEndReason;
import app.renbero.shared.call.CallState;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

import java.util.AbstractSet;
import java.util.List;
import java.util.Set;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

public final class CallUiState {
    public final CallAudioRoute audioRoute;
    /**
     * Routes the device can switch to; empty in the idle defaults, and must be non-null in any
     * state built through copy$default.
     */
    public final Set availableAudioRoutes;
    public final int candidateSignalsFailed;
    public final int candidateSignalsSent;
    /**
     * Held alongside the two video tracks; all three are null in the idle defaults and are
     * compared by equals rather than by identity.
     */
    public final EglBase.Context eglContext;
    public final CallEndReason endReason;
    /**
     * Null in the idle defaults; equals treats null as its own value and hashCode counts it as 0.
     */
    public final Boolean frontCamera;
    public final int hangupSignalsFailed;
    public final int hangupSignalsSent;
    public final int inviteSignalsFailed;
    public final int inviteSignalsSent;
    /**
     * Like the other counters, 0 in the idle defaults and changed only by building a new instance
     * through copy$default.
     */
    public final int lastDescriptionBytes;
    public final VideoTrack localVideoTrack;
    public final int localDescriptionsProduced;
    public final boolean microphoneEnabled;
    /** the later screens' name for a microphone that is off: microphoneEnabled negated */
    public final boolean muted;
    public final String peerIdHex;
    public final String peerLabel;
    public final long startedAtMs;
    /**
     * Only IDLE and ENDED make isCallActive return false; every other value counts as an active
     * call.
     */
    public final CallState state;
    /**
     * rtpIntervals and selectedIceRoutes are empty lists in the idle defaults and are null-checked
     * by copy$default, while their observation times stay null until set.
     */
    public final List rtpIntervals;
    public final Long rtpObservedAtMs;
    public final List selectedIceRoutes;
    public final Long selectedIceObservedAtMs;
    public final boolean withVideo;
    public final boolean videoCall;
    public final boolean reconnecting;
    public final VideoTrack remoteVideoTrack;
    public final int signalsFailed;
    public final int signalsSent;
    public final TurnBrokerFailure turnFailure;

    /**
     * Takes the fields in the same order as copy$default's mask bits, from state at bit value 1 to
     * hangupSignalsFailed at bit value 536870912. Only state, peerIdHex and peerLabel are
     * null-checked here; audioRoute and the non-null collections are checked by copy$default
     * before it calls this.
     */
    public CallUiState(CallState state, String peerIdHex, String peerLabel, boolean withVideo, boolean videoCall, boolean microphoneEnabled, CallAudioRoute audioRoute, Set availableAudioRoutes, Boolean frontCamera, boolean reconnecting, List rtpIntervals, Long rtpObservedAtMs, List selectedIceRoutes, Long selectedIceObservedAtMs, CallEndReason endReason, TurnBrokerFailure turnFailure, long startedAtMs, VideoTrack localVideoTrack, VideoTrack remoteVideoTrack, EglBase.Context eglContext, int localDescriptionsProduced, int lastDescriptionBytes, int signalsSent, int signalsFailed, int inviteSignalsSent, int inviteSignalsFailed, int candidateSignalsSent, int candidateSignalsFailed, int hangupSignalsSent, int hangupSignalsFailed) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(peerIdHex, "peerIdHex");
        Intrinsics.checkNotNullParameter(peerLabel, "peerLabel");
        this.state = state;
        this.peerIdHex = peerIdHex;
        this.peerLabel = peerLabel;
        this.withVideo = withVideo;
        this.videoCall = videoCall;
        this.microphoneEnabled = microphoneEnabled;
        // Derived rather than passed in, so every instance keeps muted as the exact negation of
        // microphoneEnabled; copy$default has no muted argument and gets it recomputed here.
        this.muted = !microphoneEnabled;
        this.audioRoute = audioRoute;
        this.availableAudioRoutes = availableAudioRoutes;
        this.frontCamera = frontCamera;
        this.reconnecting = reconnecting;
        this.rtpIntervals = rtpIntervals;
        this.rtpObservedAtMs = rtpObservedAtMs;
        this.selectedIceRoutes = selectedIceRoutes;
        this.selectedIceObservedAtMs = selectedIceObservedAtMs;
        this.endReason = endReason;
        this.turnFailure = turnFailure;
        this.startedAtMs = startedAtMs;
        this.localVideoTrack = localVideoTrack;
        this.remoteVideoTrack = remoteVideoTrack;
        this.eglContext = eglContext;
        this.localDescriptionsProduced = localDescriptionsProduced;
        this.lastDescriptionBytes = lastDescriptionBytes;
        this.signalsSent = signalsSent;
        this.signalsFailed = signalsFailed;
        this.inviteSignalsSent = inviteSignalsSent;
        this.inviteSignalsFailed = inviteSignalsFailed;
        this.candidateSignalsSent = candidateSignalsSent;
        this.candidateSignalsFailed = candidateSignalsFailed;
        this.hangupSignalsSent = hangupSignalsSent;
        this.hangupSignalsFailed = hangupSignalsFailed;
    }

    /**
     * Builds the idle starting state for a peer: state IDLE, microphone on, audio route UNKNOWN,
     * empty route set and lists, null timestamps, tracks, end reason and failure, and every
     * counter 0. Mask bits 2, 4, 8 and 16 replace peerIdHex and peerLabel with an empty string and
     * withVideo and videoCall with false; for example mask 6 keeps the given video flags but
     * blanks both strings. Bit 1 has no effect here because state is always IDLE.
     */
    public CallUiState(String peerIdHex, String peerLabel, boolean withVideo, boolean videoCall, int mask) {
        this(CallState.IDLE, (mask & 2) != 0 ? "" : peerIdHex, (mask & 4) != 0 ? "" : peerLabel, (mask & 8) != 0 ? false : withVideo, (mask & 16) != 0 ? false : videoCall, true, CallAudioRoute.UNKNOWN, EmptySet.INSTANCE, null, false, EmptyList.INSTANCE, null, EmptyList.INSTANCE, null, null, null, 0L, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Each mask bit, from 1 for state up to 536870912 for hangupSignalsFailed, selects one field
     * in constructor order: a set bit keeps the source's value and a clear bit takes the argument.
     * For example mask 1073741822, all thirty bits except the one with value 1, copies every field
     * but takes the new state from the argument. muted is not a parameter and is recomputed from
     * the chosen microphoneEnabled.
     */
    public static CallUiState copy$default(CallUiState callUiState, CallState state, String peerIdHex, String peerLabel, boolean withVideo, boolean videoCall, boolean microphoneEnabled, CallAudioRoute audioRoute, AbstractSet availableAudioRoutes, Boolean frontCamera, boolean reconnecting, List rtpIntervals, Long rtpObservedAtMs, List selectedIceRoutes, Long selectedIceObservedAtMs, CallEndReason endReason, TurnBrokerFailure turnFailure, long startedAtMs, VideoTrack localVideoTrack, VideoTrack remoteVideoTrack, EglBase.Context eglContext, int localDescriptionsProduced, int lastDescriptionBytes, int signalsSent, int signalsFailed, int inviteSignalsSent, int inviteSignalsFailed, int candidateSignalsSent, int candidateSignalsFailed, int hangupSignalsSent, int hangupSignalsFailed, int mask) {
        CallState newState = (mask & 1) != 0 ? callUiState.state : state;
        String newPeerIdHex = (mask & 2) != 0 ? callUiState.peerIdHex : peerIdHex;
        String newPeerLabel = (mask & 4) != 0 ? callUiState.peerLabel : peerLabel;
        boolean newWithVideo = (mask & 8) != 0 ? callUiState.withVideo : withVideo;
        boolean newVideoCall = (mask & 16) != 0 ? callUiState.videoCall : videoCall;
        boolean newMicrophoneEnabled = (mask & 32) != 0 ? callUiState.microphoneEnabled : microphoneEnabled;
        CallAudioRoute newAudioRoute = (mask & 64) != 0 ? callUiState.audioRoute : audioRoute;
        Set set = (mask & 128) != 0 ? callUiState.availableAudioRoutes : availableAudioRoutes;
        Boolean newFrontCamera = (mask & 256) != 0 ? callUiState.frontCamera : frontCamera;
        boolean newReconnecting = (mask & 512) != 0 ? callUiState.reconnecting : reconnecting;
        List newRtpIntervals = (mask & 1024) != 0 ? callUiState.rtpIntervals : rtpIntervals;
        Long newRtpObservedAtMs = (mask & 2048) != 0 ? callUiState.rtpObservedAtMs : rtpObservedAtMs;
        List newSelectedIceRoutes = (mask & 4096) != 0 ? callUiState.selectedIceRoutes : selectedIceRoutes;
        Long newSelectedIceObservedAtMs = (mask & 8192) != 0 ? callUiState.selectedIceObservedAtMs : selectedIceObservedAtMs;
        CallEndReason newEndReason = (mask & 16384) != 0 ? callUiState.endReason : endReason;
        TurnBrokerFailure turnFailure2 = (mask & 32768) != 0 ? callUiState.turnFailure : turnFailure;
        long newStartedAtMs = (mask & 65536) != 0 ? callUiState.startedAtMs : startedAtMs;
        VideoTrack localVideoTrack2 = (mask & 131072) != 0 ? callUiState.localVideoTrack : localVideoTrack;
        VideoTrack remoteVideoTrack2 = (mask & 262144) != 0 ? callUiState.remoteVideoTrack : remoteVideoTrack;
        EglBase.Context eglContext2 = (mask & 524288) != 0 ? callUiState.eglContext : eglContext;
        int newLocalDescriptionsProduced = (mask & 1048576) != 0 ? callUiState.localDescriptionsProduced : localDescriptionsProduced;
        int newLastDescriptionBytes = (mask & 2097152) != 0 ? callUiState.lastDescriptionBytes : lastDescriptionBytes;
        int newSignalsSent = (mask & 4194304) != 0 ? callUiState.signalsSent : signalsSent;
        int newSignalsFailed = (mask & 8388608) != 0 ? callUiState.signalsFailed : signalsFailed;
        int newInviteSignalsSent = (mask & 16777216) != 0 ? callUiState.inviteSignalsSent : inviteSignalsSent;
        int newInviteSignalsFailed = (33554432 & mask) != 0 ? callUiState.inviteSignalsFailed : inviteSignalsFailed;
        int newCandidateSignalsSent = (67108864 & mask) != 0 ? callUiState.candidateSignalsSent : candidateSignalsSent;
        int newCandidateSignalsFailed = (134217728 & mask) != 0 ? callUiState.candidateSignalsFailed : candidateSignalsFailed;
        int newHangupSignalsSent = (268435456 & mask) != 0 ? callUiState.hangupSignalsSent : hangupSignalsSent;
        int newHangupSignalsFailed = (mask & 536870912) != 0 ? callUiState.hangupSignalsFailed : hangupSignalsFailed;
        // Dereferences the source, so a null source fails here even when every mask bit is clear
        // and no field was read from it.
        callUiState.getClass();
        // These checks run on the merged values, so a null argument for one of these fields is
        // accepted only when its mask bit keeps the source's value; otherwise this throws before
        // any instance is built.
        Intrinsics.checkNotNullParameter(newState, "state");
        Intrinsics.checkNotNullParameter(newPeerIdHex, "peerIdHex");
        Intrinsics.checkNotNullParameter(newPeerLabel, "peerLabel");
        Intrinsics.checkNotNullParameter(newAudioRoute, "audioRoute");
        Intrinsics.checkNotNullParameter(set, "availableAudioRoutes");
        Intrinsics.checkNotNullParameter(newRtpIntervals, "rtpIntervals");
        Intrinsics.checkNotNullParameter(newSelectedIceRoutes, "selectedIceRoutes");
        return new CallUiState(newState, newPeerIdHex, newPeerLabel, newWithVideo, newVideoCall, newMicrophoneEnabled, newAudioRoute, set, newFrontCamera, newReconnecting, newRtpIntervals, newRtpObservedAtMs, newSelectedIceRoutes, newSelectedIceObservedAtMs, newEndReason, turnFailure2, newStartedAtMs, localVideoTrack2, remoteVideoTrack2, eglContext2, newLocalDescriptionsProduced, newLastDescriptionBytes, newSignalsSent, newSignalsFailed, newInviteSignalsSent, newInviteSignalsFailed, newCandidateSignalsSent, newCandidateSignalsFailed, newHangupSignalsSent, newHangupSignalsFailed);
    }

    public final CallState getState() {
        return this.state;
    }

    /**
     * The idle defaults report false here, as does any state that has reached ENDED; the
     * reconnecting flag has no effect because only state is consulted.
     */
    public final boolean isCallActive() {
        return (this.state == CallState.IDLE || this.state == CallState.ENDED) ? false : true;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallUiState)) {
            return false;
        }
        CallUiState callUiState = (CallUiState) obj;
        // Compares every field except muted, which microphoneEnabled fully determines; strings,
        // collections, nullable boxes, tracks and the EGL context go through null-safe value
        // equality, and enums through identity.
        return this.state == callUiState.state && Intrinsics.areEqual(this.peerIdHex, callUiState.peerIdHex) && Intrinsics.areEqual(this.peerLabel, callUiState.peerLabel) && this.withVideo == callUiState.withVideo && this.videoCall == callUiState.videoCall && this.microphoneEnabled == callUiState.microphoneEnabled && this.audioRoute == callUiState.audioRoute && Intrinsics.areEqual(this.availableAudioRoutes, callUiState.availableAudioRoutes) && Intrinsics.areEqual(this.frontCamera, callUiState.frontCamera) && this.reconnecting == callUiState.reconnecting && Intrinsics.areEqual(this.rtpIntervals, callUiState.rtpIntervals) && Intrinsics.areEqual(this.rtpObservedAtMs, callUiState.rtpObservedAtMs) && Intrinsics.areEqual(this.selectedIceRoutes, callUiState.selectedIceRoutes) && Intrinsics.areEqual(this.selectedIceObservedAtMs, callUiState.selectedIceObservedAtMs) && this.endReason == callUiState.endReason && Intrinsics.areEqual(this.turnFailure, callUiState.turnFailure) && this.startedAtMs == callUiState.startedAtMs && Intrinsics.areEqual(this.localVideoTrack, callUiState.localVideoTrack) && Intrinsics.areEqual(this.remoteVideoTrack, callUiState.remoteVideoTrack) && Intrinsics.areEqual(this.eglContext, callUiState.eglContext) && this.localDescriptionsProduced == callUiState.localDescriptionsProduced && this.lastDescriptionBytes == callUiState.lastDescriptionBytes && this.signalsSent == callUiState.signalsSent && this.signalsFailed == callUiState.signalsFailed && this.inviteSignalsSent == callUiState.inviteSignalsSent && this.inviteSignalsFailed == callUiState.inviteSignalsFailed && this.candidateSignalsSent == callUiState.candidateSignalsSent && this.candidateSignalsFailed == callUiState.candidateSignalsFailed && this.hangupSignalsSent == callUiState.hangupSignalsSent && this.hangupSignalsFailed == callUiState.hangupSignalsFailed;
    }

    public final int hashCode() {
        // Folds state, the two peer strings and the three booleans with multiplier 31, in the same
        // order equals checks them.
        int headHash = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(app.renbero.internal.StringHashSupport.hashString(app.renbero.internal.StringHashSupport.hashString(this.state.hashCode() * 31, 31, this.peerIdHex), 31, this.peerLabel), 31, this.withVideo), 31, this.videoCall), 31, this.microphoneEnabled);
        int hashCode = (this.availableAudioRoutes.hashCode() + ((this.audioRoute.hashCode() + headHash) * 31)) * 31;
        Boolean bool = this.frontCamera;
        // Each nullable field adds 0 when null and its own hashCode otherwise, which keeps the
        // hash defined for the idle defaults, where most of these are null.
        int hashCode2 = (this.rtpIntervals.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.d((hashCode + (bool == null ? 0 : bool.hashCode())) * 31, 31, this.reconnecting)) * 31;
        Long rtpObservedAt = this.rtpObservedAtMs;
        int hashCode3 = (this.selectedIceRoutes.hashCode() + ((hashCode2 + (rtpObservedAt == null ? 0 : rtpObservedAt.hashCode())) * 31)) * 31;
        Long iceObservedAt = this.selectedIceObservedAtMs;
        int hashCode4 = (hashCode3 + (iceObservedAt == null ? 0 : iceObservedAt.hashCode())) * 31;
        CallEndReason callEndReason = this.endReason;
        int hashCode5 = (hashCode4 + (callEndReason == null ? 0 : callEndReason.hashCode())) * 31;
        TurnBrokerFailure turnBrokerFailure = this.turnFailure;
        int startedHash = com.google.crypto.tink.shaded.protobuf.a_2.e(this.startedAtMs, (hashCode5 + (turnBrokerFailure == null ? 0 : turnBrokerFailure.hashCode())) * 31, 31);
        VideoTrack videoTrack = this.localVideoTrack;
        int hashCode6 = (startedHash + (videoTrack == null ? 0 : videoTrack.hashCode())) * 31;
        VideoTrack videoTrack2 = this.remoteVideoTrack;
        int hashCode7 = (hashCode6 + (videoTrack2 == null ? 0 : videoTrack2.hashCode())) * 31;
        EglBase.Context context = this.eglContext;
        // The ten counters are folded last, ending with hangupSignalsFailed; muted is left out to
        // match equals, so equal states produce equal hashes.
        return Integer.hashCode(this.hangupSignalsFailed) + com.google.crypto.tink.shaded.protobuf.a_2.b(this.hangupSignalsSent, com.google.crypto.tink.shaded.protobuf.a_2.b(this.candidateSignalsFailed, com.google.crypto.tink.shaded.protobuf.a_2.b(this.candidateSignalsSent, com.google.crypto.tink.shaded.protobuf.a_2.b(this.inviteSignalsFailed, com.google.crypto.tink.shaded.protobuf.a_2.b(this.inviteSignalsSent, com.google.crypto.tink.shaded.protobuf.a_2.b(this.signalsFailed, com.google.crypto.tink.shaded.protobuf.a_2.b(this.signalsSent, com.google.crypto.tink.shaded.protobuf.a_2.b(this.lastDescriptionBytes, com.google.crypto.tink.shaded.protobuf.a_2.b(this.localDescriptionsProduced, (hashCode7 + (context != null ? context.hashCode() : 0)) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        return "CallUiState(state=" + this.state + ", peerIdHex=" + this.peerIdHex + ", peerLabel=" + this.peerLabel + ", withVideo=" + this.withVideo + ", videoCall=" + this.videoCall + ", microphoneEnabled=" + this.microphoneEnabled + ", audioRoute=" + this.audioRoute + ", availableAudioRoutes=" + this.availableAudioRoutes + ", frontCamera=" + this.frontCamera + ", reconnecting=" + this.reconnecting + ", rtpIntervals=" + this.rtpIntervals + ", rtpObservedAtMs=" + this.rtpObservedAtMs + ", selectedIceRoutes=" + this.selectedIceRoutes + ", selectedIceObservedAtMs=" + this.selectedIceObservedAtMs + ", endReason=" + this.endReason + ", turnFailure=" + this.turnFailure + ", startedAtMs=" + this.startedAtMs + ", localVideoTrack=" + this.localVideoTrack + ", remoteVideoTrack=" + this.remoteVideoTrack + ", eglContext=" + this.eglContext + ", localDescriptionsProduced=" + this.localDescriptionsProduced + ", lastDescriptionBytes=" + this.lastDescriptionBytes + ", signalsSent=" + this.signalsSent + ", signalsFailed=" + this.signalsFailed + ", inviteSignalsSent=" + this.inviteSignalsSent + ", inviteSignalsFailed=" + this.inviteSignalsFailed + ", candidateSignalsSent=" + this.candidateSignalsSent + ", candidateSignalsFailed=" + this.candidateSignalsFailed + ", hangupSignalsSent=" + this.hangupSignalsSent + ", hangupSignalsFailed=" + this.hangupSignalsFailed + ")";
    }
}
