package app.renbero.dispatch;

import P5.E7_2;

import app.chat.action.ChatWireCodec;
import app.chat.action.StructuredChatText;
import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;

/**
 * Sends a structured chat message with an expiry time over the mesh to a peer
 * that has a route. An optional replied-to message id must be 8 bytes. Nothing
 * is sent once the expiry time has passed.
 */
public final class MeshTimedSendAdapter implements H6.i {
  public final RenbeRoApp app;
  public MeshTimedSendAdapter(RenbeRoApp app) { this.app = app; }

  @Override public final Object a(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
    RenbeRoApp a = app;
    java.util.Objects.requireNonNull((String) o2, "text");
    // Unboxing makes a null expiry throw here.
    long expiresAtMillis = (Long) o5;
    java.util.Objects.requireNonNull((byte[]) o6, "stableMessageId");
    MeshNode mesh = a.meshNode();
    byte[] peerId = HexKt.hexToBytes((String) o1);
    boolean accepted = false;
    // Sending needs an expiry still in the future, a route to the peer, and either no replied-to
    // id or one of exactly 8 bytes.
    if (expiresAtMillis > System.currentTimeMillis() && mesh.hasRoute(peerId)
        && ((byte[]) o3 == null || ((byte[]) o3).length == 8)) {
      Object encodeResult;
      try {
        encodeResult = ChatWireCodec.encodeChatPayload(
            new StructuredChatText(
                (String) o2, (byte[]) o3, (Long) o5, 20));
      } catch (Throwable error) {
        encodeResult = E7_2.a(error);
      }
      byte[] wireBytes = (byte[]) (!(encodeResult instanceof s6.j_2) ? encodeResult : null);
      if (wireBytes != null) {
        accepted = mesh.sendMessage(peerId, (String) o2, wireBytes,
            (byte[]) o3 != null ? HexKt.toHex((byte[]) o3)
                : null,
            (byte[]) o6, (Long) o5);
      }
    }
    return accepted;
  }
}
