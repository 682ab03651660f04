/*
 * Packs six small functions into one class: the captured kind picks the branch in apply, and the
 * captured boolean feeds it. Kind 0 takes a peer-to-messages map entry, keeps the messages that
 * pass the kind 1 test built with the same flag, and maps them through a SessionFactoryHolder.
 * Kind 1 is that message test. The other kinds apply the flag to a semantics config, to a video
 * call's audio or to an active circle invite, or decide whether a peer link's transport is
 * allowed.
 */
package app.chat;

import app.renbero.circle.ActiveCircleInviteStatus;
import app.renbero.mesh.FanoutTransport;
import app.renbero.ui.model.DeliveryRoute;
import app.renbero.ui.model.DeliveryStatus;

import app.call.VideoCallSession;

import checks.NullChecks;

import app.circle.envelope.CircleInvite;

import collections.ListUtils;
import collections.SetFactory;

import core.NoValue;

import app.renbero.dedup.SessionFactoryHolder;

import app.renbero.delivery2.PeerKeyPair;

import functions.UnaryFunction;

import reflect.PropertyRef;

import app.accessibility.AccessibilityKey;
import semantics.SemanticsConfig;
import semantics.SemanticsKeys;
import semantics.SemanticsProperties;

import sequences.SequenceOps;

import java.util.List;
import java.util.Map;

import org.webrtc.MediaStreamTrack;

public final class DeliveryFunctions implements UnaryFunction {
    public final boolean $enabled;
    /**
     * Selects the branch in apply; any value other than 0 to 4 falls to the PeerKeyPair branch.
     */
    public final int kind;

    public DeliveryFunctions(boolean enabled, int kind) {
        this.kind = kind;
        this.$enabled = enabled;
    }

    @Override
    public final Object apply(Object obj) {
        boolean enabled = this.$enabled;
        NoValue unit = NoValue.INSTANCE;
        int kind = this.kind;
        boolean allowed = false;
        if (kind == 0) {
            Map.Entry entry = (Map.Entry) obj;
            NullChecks.checkParameter(entry, "<destruct>");
            String peerHex = (String) entry.getKey();
            List messages = (List) entry.getValue();
            // The filter reuses enabled, so when the flag is false only Direct-route messages
            // survive the kind 1 test.
            return SequenceOps.map(SequenceOps.filter(ListUtils.sequence(messages), new DeliveryFunctions(enabled, 1)), new SessionFactoryHolder(3, peerHex, messages));
        } else if (kind == 1) {
            ChatMessage chatMessage = (ChatMessage) obj;
            NullChecks.checkParameter(chatMessage, "message");
            // True only for outgoing private messages with an id that are Queued or SentToLink;
            // with enabled false the route must also be Direct, so a Queued outgoing private
            // message on another route fails.
            return chatMessage.outgoing && chatMessage.isPrivate && ((enabled || chatMessage.route == DeliveryRoute.Direct) && SetFactory.of(new DeliveryStatus[]{DeliveryStatus.Queued, DeliveryStatus.SentToLink}).contains(chatMessage.status) && chatMessage.messageIdHex != null);
        } else if (kind == 2) {
            SemanticsConfig semanticsConfig = (SemanticsConfig) obj;
            NullChecks.checkParameter(semanticsConfig, "$this$semantics");
            AccessibilityKey accessibilityKey = SemanticsKeys.FLAG;
            PropertyRef[] properties = SemanticsProperties.PROPERTIES;
            accessibilityKey.set(semanticsConfig, Boolean.valueOf(enabled));
            return unit;
        } else if (kind == 3) {
            VideoCallSession videoCallSession = (VideoCallSession) obj;
            NullChecks.checkParameter(videoCallSession, "it");
            // The flag is stored on the session even when no audio track exists yet; the track is
            // toggled only when present.
            videoCallSession.audioEnabled = enabled;
            MediaStreamTrack mediaStreamTrack = videoCallSession.audioTrack;
            if (mediaStreamTrack != null) {
                mediaStreamTrack.setEnabled(enabled);
            }
            return unit;
        } else if (kind == 4) {
            CircleInvite circleInvite = (CircleInvite) obj;
            NullChecks.checkParameter(circleInvite, "it");
            // Invites that are not ACTIVE yield null rather than an unchanged copy.
            if (circleInvite.status == ActiveCircleInviteStatus.ACTIVE) {
                return CircleInvite.copy(circleInvite, enabled, null, 1535);
            }
            return null;
        } else {
            PeerKeyPair peerKeyPair = (PeerKeyPair) obj;
            NullChecks.checkParameter(peerKeyPair, "link");
            FanoutTransport fanoutTransport = peerKeyPair.transport;
            // With enabled true, every transport except PERIPHERAL is allowed; with it false, the
            // answer is that transport's own defaultEnabled value.
            if (enabled) {
                if (fanoutTransport != FanoutTransport.PERIPHERAL) {
                    allowed = true;
                }
                return Boolean.valueOf(allowed);
            } else if (fanoutTransport.defaultEnabled) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
    }
}
