/*
 * Serialises a pairing code into a blob in this order: magic, version, circle id, public key,
 * nonce, salt, role, issue and expiry times, a capability bit set, then the length-prefixed UTF-8
 * payload.
 */
package app.galrabex;

import app.renbero.regex.StringUtils2;
import app.renbero.shared.trust.PairingCapability;
import app.circle.WireBuffer;
import dallavex.PairingCode;

/** Encodes pairing codes: magic "CP", version 1, fixed fields, then the UTF-8 payload. */
public abstract class PairingBlobEncoder {
    public static byte[] encode(PairingCode pairingCode) {
        byte[] payload = StringUtils2.encodeUtf8(pairingCode.payload);
        // The 121 bytes cover every fixed field plus the length byte, and the final position check
        // throws unless the written fields fill the array exactly.
        byte[] buf = new byte[payload.length + 121];
        WireBuffer writer = new WireBuffer(21, false, buf);
        writer.writeByte('C'); writer.writeByte('P'); writer.writeByte(1);
        writer.writeBytes(pairingCode.circleId);
        writer.writeBytes(pairingCode.publicKey.getBytes());
        writer.writeBytes(pairingCode.nonce);
        writer.writeBytes(pairingCode.salt);
        writer.writeByte(pairingCode.role.code);
        // Times are written most significant byte first.
        for (int i = 56; i >= 0; i -= 8) writer.writeByte((int) (pairingCode.issuedAtMs >>> i));
        for (int i = 56; i >= 0; i -= 8) writer.writeByte((int) (pairingCode.expiresAtMs >>> i));
        // Each capability sets bit 1 << bit, so capabilities with bits 0 and 3 give caps 9.
        int caps = 0; for (PairingCapability cap : pairingCode.capabilities) caps |= 1 << cap.bit;
        for (int i = 24; i >= 0; i -= 8) writer.writeByte(caps >>> i);
        // The payload length is one byte, so payloads longer than 255 bytes are rejected.
        if (payload.length > 255) throw new IllegalArgumentException("Failed requirement.");
        writer.writeByte(payload.length); writer.writeBytes(payload);
        if (writer.position != writer.buffer.length) throw new IllegalArgumentException("Failed requirement.");
        return writer.buffer;
    }
}
