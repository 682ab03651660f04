/*
 * Implements several one-argument callbacks behind Function1, picked by kind, and each uses the
 * stored string value. Kinds 0 and 2 are filters that return a Boolean. Kinds 1 and 3 to 16 set an
 * accessibility content description. Kinds 17 and 18 apply a remote SDP offer or answer to a video
 * call's PeerConnection, and kind 19 parses and adds an ICE candidate; any other kind compares a
 * map entry's value ignoring case. The type of the argument depends on kind, so a caller must pair
 * each kind with the matching input or the cast fails.
 */
package app.browser;

import java.util.List;
import java.util.Map;

import app.accessibility.SemanticsBuilder;
import app.accessibility.SemanticsExtensions;
import app.call.VideoCallSession;
import app.callbacks.Cache;
import app.renbero.delivery.ActionInvoker;
import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;
import app.core.Unit;
import app.function.Function1;
import app.rtc.CallHistoryStore;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class RemoteDescriptionAction implements Function1 {
    /**
     * Chooses the branch in invoke; kinds above 19 all take the default case.
     */
    public final int kind;
    /**
     * The string each branch works with: a key string to filter on, a content description, SDP
     * text or candidate text.
     */
    public final String value;

    public RemoteDescriptionAction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        boolean z = false;
        Unit unit = Unit.INSTANCE;
        String str = this.value;
        switch (this.kind) {
            case 0:
                BlobChunkReceipt blobChunkReceipt = (BlobChunkReceipt) obj;
                Preconditions.Intrinsics.checkNotNullParameter(blobChunkReceipt, "it");
                // A null value accepts every receipt; otherwise the receipt's key string must
                // equal it exactly. DeferredLookup uses this kind with the requested key string.
                if (str == null || Preconditions.Intrinsics.areEqual(blobChunkReceipt.key.keyString, str)) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1:
                SemanticsBuilder semanticsBuilder = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder, "$this$semantics");
                // Kinds 1 and 3 through 16 behave alike, each setting value as the content
                // description.
                SemanticsExtensions.setContentDescription(semanticsBuilder, str);
                return unit;
            case 2:
                Map.Entry entry = (Map.Entry) obj;
                Preconditions.Intrinsics.checkNotNullParameter(entry, "it");
                // A null value again accepts every entry; otherwise StringUtils2.matches decides,
                // applied to the entry's key.
                if (str == null || StringUtils2.matches((String) entry.getKey(), str)) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 3:
                SemanticsBuilder semanticsBuilder2 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder2, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder2, str);
                return unit;
            case 4:
                SemanticsBuilder semanticsBuilder3 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder3, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder3, str);
                return unit;
            case 5:
                SemanticsBuilder semanticsBuilder4 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder4, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder4, str);
                return unit;
            case 6:
                SemanticsBuilder semanticsBuilder5 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder5, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder5, str);
                return unit;
            case 7:
                SemanticsBuilder semanticsBuilder6 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder6, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder6, str);
                return unit;
            case 8:
                SemanticsBuilder semanticsBuilder7 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder7, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder7, str);
                return unit;
            case 9:
                SemanticsBuilder semanticsBuilder8 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder8, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder8, str);
                return unit;
            case 10:
                SemanticsBuilder semanticsBuilder9 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder9, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder9, str);
                return unit;
            case 11:
                SemanticsBuilder semanticsBuilder10 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder10, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder10, str);
                return unit;
            case 12:
                SemanticsBuilder semanticsBuilder11 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder11, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder11, str);
                return unit;
            case 13:
                SemanticsBuilder semanticsBuilder12 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder12, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder12, str);
                return unit;
            case 14:
                SemanticsBuilder semanticsBuilder13 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder13, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder13, str);
                return unit;
            case 15:
                SemanticsBuilder semanticsBuilder14 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder14, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder14, str);
                return unit;
            case 16:
                SemanticsBuilder semanticsBuilder15 = (SemanticsBuilder) obj;
                Preconditions.Intrinsics.checkNotNullParameter(semanticsBuilder15, "$this$semantics");
                SemanticsExtensions.setContentDescription(semanticsBuilder15, str);
                return unit;
            case 17:
                VideoCallSession videoCallSession = (VideoCallSession) obj;
                Preconditions.Intrinsics.checkNotNullParameter(videoCallSession, "it");
                // A null SDP fails this parameter check before the connection is touched.
                Preconditions.Intrinsics.checkNotNullParameter(str, "sdp");
                PeerConnection peerConnection = videoCallSession.peerConnection;
                // Without a PeerConnection the error goes to the session listener and no
                // description is set.
                if (peerConnection == null) {
                    videoCallSession.listener.reportError("no connection");
                } else {
                    // The SDP text is wrapped as an OFFER, with an observer built from an
                    // ActionInvoker bound to the session and connection.
                    peerConnection.setRemoteDescription(new CallHistoryStore(new ActionInvoker(20, videoCallSession, peerConnection), videoCallSession), new SessionDescription(SessionDescription.Type.OFFER, str));
                }
                return unit;
            case 18:
                VideoCallSession videoCallSession2 = (VideoCallSession) obj;
                Preconditions.Intrinsics.checkNotNullParameter(videoCallSession2, "it");
                Preconditions.Intrinsics.checkNotNullParameter(str, "sdp");
                PeerConnection peerConnection2 = videoCallSession2.peerConnection;
                if (peerConnection2 == null) {
                    videoCallSession2.listener.reportError("no connection");
                } else {
                    // Same as kind 17 but typed as ANSWER, with a Cache-based observer.
                    peerConnection2.setRemoteDescription(new CallHistoryStore(new Cache(21), videoCallSession2), new SessionDescription(SessionDescription.Type.ANSWER, str));
                }
                return unit;
            case 19:
                VideoCallSession videoCallSession3 = (VideoCallSession) obj;
                Preconditions.Intrinsics.checkNotNullParameter(videoCallSession3, "it");
                Preconditions.Intrinsics.checkNotNullParameter(str, "candidate");
                PeerConnection peerConnection3 = videoCallSession3.peerConnection;
                // Unlike kinds 17 and 18, a missing connection is ignored here without reporting
                // an error.
                if (peerConnection3 != null) {
                    IceCandidate iceCandidate = null;
                    // Candidate text is "sdpMid|index|sdp".
                    List parts = StringUtils.split(str, new char[]{'|'}, 3, 2);
                    // Any split result other than exactly three parts is dropped.
                    if (parts.size() == 3) {
                        String indexText = (String) parts.get(1);
                        Preconditions.Intrinsics.checkNotNullExpressionValue(indexText, "get(...)");
                        Integer lineIndex = StringUtils2.toIntOrNull(indexText);
                        if (lineIndex != null) {
                            int intValue = lineIndex.intValue();
                            // Example: "audio|0|text" gives IceCandidate("audio", 0, "text"),
                            // while "audio|-1|x", "audio|a|x" and "audio|0|" all leave
                            // iceCandidate null.
                            if (intValue >= 0 && ((CharSequence) parts.get(2)).length() != 0) {
                                iceCandidate = new IceCandidate((String) parts.get(0), intValue, (String) parts.get(2));
                            }
                        }
                    }
                    // A candidate that fails parsing is dropped silently, with no error reported.
                    if (iceCandidate != null) {
                        peerConnection3.addIceCandidate(iceCandidate);
                    }
                }
                return unit;
            default:
                Map.Entry entry2 = (Map.Entry) obj;
                // Only the entry's value is compared; the key is ignored.
                Preconditions.Intrinsics.checkNotNullParameter(entry2, "<destruct>");
                Object component2 = entry2.getValue();
                Preconditions.Intrinsics.checkNotNullExpressionValue(component2, "component2(...)");
                // equalsIgnoreCase returns false for a null argument, so unlike kinds 0 and 2, a
                // null value here matches nothing.
                return Boolean.valueOf(((String) component2).equalsIgnoreCase(str));
        }
    }
}
