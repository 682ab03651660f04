package dallavex;

import I6.m_2;
import Q6.l_2;
import Q6.s_2;
import app.renbero.shared.trust.PairingCapability;
import app.renbero.shared.trust.PairingPlatform;
import app.circle.WireBuffer;
import app.galrabex.CharUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CertCodec {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static final byte[] TRANSCRIPT_PREFIX = s_2.h("RenbeRo QR pairing transcript v1\u0000");

    public static PairingCode parsePairingQr(String text) {
        m_2.e(text, "text");
        if (!s_2.q(text, "renbero:pair:v1:", false) || !text.equals(l_2.b0(text).toString())) {
            return null;
        }
        String hex = text.substring(16);
        m_2.d(hex, "substring(...)");
        if (hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        for (int i = 0; i < hex.length(); i++) {
            char value = hex.charAt(i);
            if (('0' > value || value >= ':') && ('a' > value || value >= 'g')) {
                return null;
            }
        }
        int byteCount = hex.length() / 2;
        byte[] data = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            Integer firstCharacter = CharUtil.hexDigitValue(hex.charAt(i * 2));
            if (firstCharacter == null) {
                return null;
            }
            Integer secondCharacter = CharUtil.hexDigitValue(hex.charAt((i * 2) + 1));
            if (secondCharacter == null) {
                return null;
            }
            data[i] = (byte) ((firstCharacter << 4) | secondCharacter);
        }
        // Minimum payload:
        // magic + version + challenge + serial + signing key + Noise key + platform + creation time + expiry + caps + len
        if (byteCount < 2 + 1 + 16 + 16 + 32 + 32 + 1 + 8 + 8 + 4 + 1) {
            return null;
        }
        try {
            WireBuffer buf = new WireBuffer(20, false, data);
            if (buf.readByte() != 67 || buf.readByte() != 80 || buf.readByte() != 1) {
                return null;
            }
            byte[] challenge = buf.readBytes(16);
            CirclePublicKey deviceSerial = new CirclePublicKey(buf.readBytes(16));
            byte[] deviceSigningPublicKey = buf.readBytes(32);
            byte[] deviceNoisePublicKey = buf.readBytes(32);
            int platformByte = buf.readByte();
            PairingPlatform platform = null;
            Iterator platformIterator = PairingPlatform.ENTRIES.iterator();
            while (platformIterator.hasNext()) {
                Object next = platformIterator.next();
                if (((PairingPlatform) next).wireValue == platformByte) {
                    platform = (PairingPlatform) next;
                    break;
                }
            }
            if (platform == null) {
                return null;
            }
            long createdAtMs = 0;
            for (int i = 0; i < 8; i++) {
                createdAtMs = (createdAtMs << 8) | buf.readByte();
            }
            long expiresAtMs = 0;
            for (int i = 0; i < 8; i++) {
                expiresAtMs = (expiresAtMs << 8) | buf.readByte();
            }
            int rawCapabilities = (buf.readByte() << 24)
                    | (buf.readByte() << 16)
                    | (buf.readByte() << 8)
                    | buf.readByte();
            // Bit mask of every capability this build understands
            int knownCaps = 0;
            Iterator knownCapsIterator = PairingCapability.ENTRIES.iterator();
            while (knownCapsIterator.hasNext()) {
                knownCaps = knownCaps | (1 << ((PairingCapability) knownCapsIterator.next()).bitIndex);
            }
            if (rawCapabilities == 0 || (rawCapabilities & ~knownCaps) != 0) {
                return null;
            }
            Set capabilities = new LinkedHashSet();
            Iterator capabilityIterator = PairingCapability.ENTRIES.iterator();
            while (capabilityIterator.hasNext()) {
                Object capability = capabilityIterator.next();
                if ((rawCapabilities & (1 << ((PairingCapability) capability).bitIndex)) != 0) {
                    capabilities.add(capability);
                }
            }
            // The display name must fill the rest of the payload exactly
            int displayNameLength = buf.readByte();
            if (displayNameLength == 0 || buf.data.length - buf.position != displayNameLength) {
                return null;
            }
            byte[] displayNameBytes = buf.readBytes(displayNameLength);
            String displayName = s_2.f(0, displayNameBytes.length, displayNameBytes);
            return new PairingCode(
                    challenge,
                    deviceSerial,
                    deviceSigningPublicKey,
                    deviceNoisePublicKey,
                    platform,
                    createdAtMs,
                    expiresAtMs,
                    capabilities,
                    displayName
            );
        } catch (Exception ex) {
            return null;
        }
    }
}
