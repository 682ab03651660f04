package app.renbero.dispatch;

import P5.E7_2;

import app.chat.action.ChatWireCodec;
import app.chat.action.StructuredChatText;
import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;

/**
 * Sends a reply to a peer over the mesh. The replied-to message id must be
 * 8 bytes. A direct peer gets a structured reply carrying that id; any other
 * peer gets a quoted plain-text reply built from the preview. Nothing is sent
 * when the reply cannot be built.
 */
public final class MeshSendAdapter implements H6.h_2 {
  public final RenbeRoApp app;
  public MeshSendAdapter(RenbeRoApp app) { this.app = app; }

  @Override public final Object g(Object o1, Object o2, Object o3, Object o4, Object o5) {
    RenbeRoApp a = app;
    java.util.Objects.requireNonNull((String) o1, "peerHex");
    java.util.Objects.requireNonNull((String) o2, "text");
    java.util.Objects.requireNonNull((byte[]) o3, "replyToMessageId");
    java.util.Objects.requireNonNull((String) o4, "preview");
    java.util.Objects.requireNonNull((byte[]) o5, "stableMessageId");
    MeshNode mesh = a.meshNode();
    byte[] peerId = HexKt.hexToBytes((String) o1);
    boolean accepted = false;
    // A replied-to id of any length other than 8 sends nothing and returns false.
    if (((byte[]) o3).length == 8) {
      // Only a direct peer gets the structured reply carrying the replied-to id as hex.
      if (mesh.isDirect(peerId)) {
        Object encodeResult;
        try {
          encodeResult = ChatWireCodec.encodeChatPayload(
              new StructuredChatText((String) o2, (byte[]) o3, null, 28));
        } catch (Throwable error) {
          encodeResult = E7_2.a(error);
        }
        // An encoding failure leaves the result null, so nothing is sent.
        byte[] encoded = (byte[]) (!(encodeResult instanceof s6.j_2) ? encodeResult : null);
        if (encoded != null) {
          accepted = mesh.sendMessage(peerId, (String) o2, encoded,
              HexKt.toHex(
                  (byte[]) o3), (byte[]) o5, null);
        }
      } else {
        // The quoted form is built from the preview and text; null means it could not be built and
        // nothing is sent.
        String quoted = ChatWireCodec.buildQuotedReply((String) o4, (String) o2);
        if (quoted != null) {
          accepted = mesh.sendMessage(peerId, quoted,
              Q6.s_2.h(quoted), null, (byte[]) o5, null);
        }
      }
    }
    return accepted;
  }
}
