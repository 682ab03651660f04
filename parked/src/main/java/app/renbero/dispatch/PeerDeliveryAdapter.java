/*
 * d casts its three Object arguments according to mode. The modes cover file delivery status,
 * direct LAN text, read-state updates, circle control frames with a time supplied by the caller,
 * and plain text over the mesh. Each mode returns whatever the called app component returns,
 * except where a missing peer or session gives false.
 */
package app.renbero.dispatch;

import app.renbero.RenbeRoApp;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.delivery.PersonDeliveryAttemptStatus;
import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.identity.PersonAction;
import app.sorting.ChatSession;
import app.sorting.PeerInfo;

/** Three-argument per-peer delivery callbacks bound to a {@link RenbeRoApp}; {@link #mode} selects the callback. */
public final class PeerDeliveryAdapter implements H6.f_2 {
  public final int mode; public final RenbeRoApp app;
  public PeerDeliveryAdapter(RenbeRoApp a, int mode) { this.mode = mode; this.app = a; }

  @Override public final Object d(Object o1, Object o2, Object o3) {
    switch (mode) {
      case 0: { // file delivery attempt status
        String peerId = (String) o1;
        String transferKeyHex = (String) o2;
        PersonDeliveryAttemptStatus status = (PersonDeliveryAttemptStatus) o3;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(transferKeyHex, "logicalIdHex");
        java.util.Objects.requireNonNull(status, "status");
        // A PLANNED status starts a new delivery, and an unknown peer gives false. Every other
        // status updates the existing FILE entry for that transfer key and peer.
        if (status == PersonDeliveryAttemptStatus.PLANNED) {
          PeerInfo info = a.peerInfo(peerId);
          if (info == null) return false;
          // The queued session takes its person id, peer hex and route state from the looked-up
          // PeerInfo, with the action set to FILE.
          return a.serviceHolder().enqueue(
              new ChatSession(info.personId, PersonAction.FILE, info.peerHex, info.routeState),
              PersonDeliveryKind.FILE, transferKeyHex);
        }
        return a.serviceHolder().updateStatus(PersonDeliveryKind.FILE, transferKeyHex, peerId, status);
      }
      case 1: { // direct LAN text
        String peerId = (String) o1;
        Object body = o2;
        Object messageId = o3;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(body, "text");
        java.util.Objects.requireNonNull(messageId, "logicalId");
        // The queue target is the peerHex of the MESSAGE session, not the argument. When there is
        // no session or it has no peerHex, the result is false.
        ChatSession s = a.sessionFor(peerId, PersonAction.MESSAGE);
        String peerIdHexOut = s != null ? s.peerHex : null;
        if (peerIdHexOut == null) return false;
        PendingDirectLanTextQueue queue = a.directQueue();
        Q6.k_2 unusedPattern = PendingDirectLanTextQueue.lowerHex16Pattern;
        // The three trailing optional arguments are passed as null.
        return queue.sendDirectText(
            peerIdHexOut, (String) body, (byte[]) messageId,
            null, null, null);
      }
      case 2: { // read state update
        String peerId = (String) o1;
        String messageIdHex = (String) o2;
        // The third argument must be a Boolean, because any other type fails the cast.
        boolean verified = ((java.lang.Boolean) o3).booleanValue();
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(messageIdHex, "logicalIdHex");
        return a.updateReadState(peerId, messageIdHex, verified);
      }
      case 3: { // circle control frame routing with a caller-given timestamp
        String peerId = (String) o1;
        Object blob = o2;
        long timestampMs = ((java.lang.Number) o3).longValue();
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(blob, "encoded");
        // Unlike mode 2 of LanChatAdapter, here the caller supplies the timestamp.
        return a.circleControlDispatcher.dispatch(peerId, timestampMs, (byte[]) blob).result;
      }
      default: { // plain text over the mesh
        String peerId = (String) o1;
        Object body = o2;
        Object messageId = o3;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(body, "text");
        java.util.Objects.requireNonNull(messageId, "stableMessageId");
        MeshNode mesh = a.meshNode();
        // The hex peer id is converted to bytes for the mesh. The body is also passed through
        // Q6.s_2.h for the encoded argument, with neither a reply id nor an expiry.
        byte[] peerIdBytes = HexKt.hexToBytes(peerId);
        java.lang.String bodyStr = (String) body;
        return mesh.sendMessage(peerIdBytes, bodyStr,
            Q6.s_2.h(bodyStr),
            null,
            (byte[]) messageId,
            null);
      }
    }
  }
}
