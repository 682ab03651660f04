/*
 * h casts its four Object arguments according to mode. Modes 0 and 1 write to the outgoing store,
 * mode 2 passes a frame to circleControlDispatcher, and mode 3 and the default send signed chat
 * messages. Both senders follow the same order: trust check, session state, signing of an unsigned
 * encoding, encoding of the signed form, a decode check, then prefixing and writing. Each sender
 * returns false instead of throwing when a check fails.
 */
package app.renbero.dispatch;

import P5.E7_2;

import app.chat.action.ChatWireCodec;
import app.chat.action.StructuredChatText;
import app.renbero.RenbeRoApp;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.lan.LanChatMessageCodec;
import app.renbero.lan.LanChatPlainTextMessage;
import app.renbero.lan.LanChatTextMessage;
import app.renbero.lan.VoicePacketCodec;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanIdentity;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.LanSession;
import app.renbero.protocol.HexKt;

/**
 * Four-argument callbacks bound to a {@link RenbeRoApp}: recording incoming
 * messages, routing circle control frames, and sending signed chat messages
 * over a peer's direct LAN session. {@link #mode} selects the callback.
 */
public final class LanChatAdapter implements H6.g {
  public final int mode; public final RenbeRoApp app;
  public LanChatAdapter(RenbeRoApp a, int mode) { this.mode = mode; this.app = a; }

  @Override public final Object h(Object o1, Object o2, Object o3, Object o4) {
    switch (mode) {
      case 0: { // record an incoming structured message
        String peerId = (String) o1;
        String messageIdHex = (String) o2;
        // The timestamp accepts any Number, so an Integer 5 becomes 5L.
        long timestampMs = ((java.lang.Number) o3).longValue();
        Object encoded = o4;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(messageIdHex, "messageIdHex");
        java.util.Objects.requireNonNull(encoded, "encoded");
        byte[] e = (byte[]) encoded;
        StructuredChatText pl = ChatWireCodec.decodeChatPayload(e);
        // When ChatWireCodec cannot decode the bytes, the result is false and nothing is recorded.
        if (pl == null) return false;
        // The reply id bytes are turned into hex, and an absent reply stays null.
        String replyToHex = pl.replyToMessageId != null ? HexKt.toHex(pl.replyToMessageId) : null;
        return a.outgoingStore().recordIncoming(pl.structured, peerId, messageIdHex, pl.text, timestampMs, replyToHex);
      }
      case 1: { // record a plain-text message
        String peerId = (String) o1;
        String messageIdHex = (String) o2;
        long timestampMs = ((java.lang.Number) o3).longValue();
        Object text = o4;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(messageIdHex, "messageIdHex");
        java.util.Objects.requireNonNull(text, "text");
        // The text is written through recordOutgoing with no structured part and no reply id. The
        // return value is s6.x_2.a, not a Boolean.
        a.outgoingStore().recordOutgoing(null, peerId, messageIdHex, (String) text, timestampMs, null);
        return s6.x_2.a;
      }
      case 2: { // circle control frame routing
        String peerId = (String) o1;
        Object payload = o2;
        Object fileKey = o3;
        Object frame = o4;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        // The payload and file key are only null-checked. The dispatcher receives just the peer,
        // the frame and the current wall-clock time.
        java.util.Objects.requireNonNull(payload, "<unused var>");
        java.util.Objects.requireNonNull(fileKey, "<unused var>");
        java.util.Objects.requireNonNull(frame, "encoded");
        // Only the result field of the dispatch outcome is handed back.
        return a.circleControlDispatcher.dispatch(peerId, System.currentTimeMillis(), (byte[]) frame).result;
      }
      case 3: { // direct LAN structured chat sender
        String peerId = (String) o1;
        Object messageId = o2;
        long timestampMs = ((java.lang.Number) o3).longValue();
        Object encoded = o4;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(messageId, "messageId");
        java.util.Objects.requireNonNull(encoded, "encoded");
        byte[] messageIdBytes = (byte[]) messageId;
        byte[] encodedBytes = (byte[]) encoded;
        LanPeerManager peerManager = a.lanPeers();
        // The lower-cased id is used for both the trust check and the session lookup, so the case
        // of the input does not matter.
        String peerIdHexLower = peerId.toLowerCase(java.util.Locale.ROOT);
        // A peer that trustCheck rejects is refused before any session is looked up.
        boolean directInTrustedPeers = (Boolean) peerManager.trustCheck.c(peerIdHexLower);
        if (!directInTrustedPeers) return false;
        LanSession direct = (LanSession) peerManager.sessions.get(peerIdHexLower);
        if (direct == null) return false;
        boolean mutuallyConfirmed = direct.mutuallyConfirmed.get();
        if (!mutuallyConfirmed) return false;
        // At the moment the write is prepared, the session must still be started, open and
        // confirmed.
        if (!direct.started.get() || direct.closed.get() || !direct.mutuallyConfirmed.get()) return false;
        EncryptedLanConnection connection = direct.connection;
        String peerLabel = connection.peerLabel;
        boolean directTransport = (Boolean) direct.directTransports.f(direct.peerId, peerLabel);
        if (!directTransport) return false;
        LanIdentity identity = direct.identity;
        byte[] remoteId = connection.remoteId;
        // The message is built first with an empty signature, so that its encodeUnsigned form can
        // be signed with the session identity's signing key.
        LanChatTextMessage unsignedMessage = new LanChatTextMessage(
            timestampMs, messageIdBytes, identity.localId, remoteId, encodedBytes, new byte[0]);
        byte[] unsignedPayload = LanChatMessageCodec.encodeUnsigned(unsignedMessage);
        Ed25519Keys ed25519 = Ed25519Keys.INSTANCE;
        byte[] signature = ed25519.sign(identity.signingKey, unsignedPayload);
        // This rebuild copies the ids from the unsigned message and adds the signature, so the
        // signed bytes describe the same message that was signed.
        LanChatTextMessage message = new LanChatTextMessage(
            timestampMs, unsignedMessage.messageId, unsignedMessage.senderId,
            unsignedMessage.recipientId, encodedBytes, signature);
        Object result;
        try {
          byte[] textPayloadBytes = LanChatMessageCodec.encodeSigned(message);
          // The signed encoding must decode again before it is sent. If it does not, the code
          // throws, and the failure is returned as false.
          boolean chatPayloadOk = LanChatMessageCodec.decode(textPayloadBytes) != null;
          if (!chatPayloadOk) {
            throw new IllegalArgumentException("invalid LAN chat protocol payload");
          }
          // The second prefix byte here is 4, where call signals use 8.
          byte[] messageWithHeaderPrefix = t6.l_2.y(VoicePacketCodec.coapMagic, new byte[]{1, 4});
          byte[] sealedPayload = t6.l_2.y(messageWithHeaderPrefix, textPayloadBytes);
          connection.writeMessage(sealedPayload);
          result = true;
        } catch (Throwable error) {
          // Any Throwable, including one from writeMessage, is turned into a value by E7_2.a.
          result = E7_2.a(error);
        }
        // A result that is an s6.j_2 becomes false. Otherwise the true set after a successful
        // write is returned.
        return Boolean.valueOf(!(result instanceof s6.j_2)) ? result : Boolean.FALSE;
      }
      default: { // direct LAN plain-text sender
        String peerId = (String) o1;
        Object messageId = o2;
        long timestampMs = ((java.lang.Number) o3).longValue();
        Object text = o4;
        RenbeRoApp a = app;
        java.util.Objects.requireNonNull(peerId, "peerHex");
        java.util.Objects.requireNonNull(messageId, "messageId");
        java.util.Objects.requireNonNull(text, "text");
        byte[] messageIdBytes = (byte[]) messageId;
        String textStr = (String) text;
        LanPeerManager peerManager = a.lanPeers();
        String peerIdHexLower = peerId.toLowerCase(java.util.Locale.ROOT);
        boolean directInTrustedPeers = (Boolean) peerManager.trustCheck.c(peerIdHexLower);
        if (!directInTrustedPeers) return false;
        LanSession direct = (LanSession) peerManager.sessions.get(peerIdHexLower);
        if (direct == null) return false;
        boolean mutuallyConfirmed = direct.mutuallyConfirmed.get();
        if (!mutuallyConfirmed) return false;
        if (!direct.started.get() || direct.closed.get() || !direct.mutuallyConfirmed.get()) return false;
        EncryptedLanConnection connection = direct.connection;
        String peerLabel = connection.peerLabel;
        boolean directTransport = (Boolean) direct.directTransports.f(direct.peerId, peerLabel);
        if (!directTransport) return false;
        LanIdentity identity = direct.identity;
        byte[] remoteId = connection.remoteId;
        // The order matches the structured sender, but LanChatPlainTextMessage places the
        // timestamp after the two ids and carries a String instead of encoded bytes.
        LanChatPlainTextMessage unsignedMessage = new LanChatPlainTextMessage(
            messageIdBytes, identity.localId, remoteId, timestampMs, textStr, new byte[0]);
        byte[] unsignedPayload = LanChatMessageCodec.encodeUnsigned(unsignedMessage);
        Ed25519Keys ed25519 = Ed25519Keys.INSTANCE;
        byte[] signature = ed25519.sign(identity.signingKey, unsignedPayload);
        LanChatPlainTextMessage message = new LanChatPlainTextMessage(
            unsignedMessage.messageId, unsignedMessage.senderId, unsignedMessage.recipientId,
            timestampMs, textStr, signature);
        Object result;
        try {
          byte[] textPayloadBytes = LanChatMessageCodec.encodeSigned(message);
          boolean chatPayloadOk = LanChatMessageCodec.decode(textPayloadBytes) != null;
          if (!chatPayloadOk) {
            throw new IllegalArgumentException("invalid LAN chat protocol payload");
          }
          byte[] messageWithHeaderPrefix = t6.l_2.y(VoicePacketCodec.coapMagic, new byte[]{1, 4});
          byte[] sealedPayload = t6.l_2.y(messageWithHeaderPrefix, textPayloadBytes);
          connection.writeMessage(sealedPayload);
          result = true;
        } catch (Throwable error) {
          result = E7_2.a(error);
        }
        return Boolean.valueOf(!(result instanceof s6.j_2)) ? result : Boolean.FALSE;
      }
    }
  }
}
