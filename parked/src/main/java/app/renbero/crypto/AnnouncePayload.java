package app.renbero.crypto;

import capability.RegistrationListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import dallavex.DeviceCertBody;
import dallavex.DeviceCert;

import galrabex.CallController;
import galrabex.CircleKeyCodec;

import Q6.l_2;
import Q6.s_2;

import app.renbero.crypto.noise.NoiseCrypto;

import java.util.Arrays;

import strings.StringBuilders;

/**
 * Announce payload in wire versions 1 to 5. Input that does not parse falls back to a
 * nickname-only payload.
 */
public final class AnnouncePayload {

    private final String nickname;
    private final byte[] staticPublicKey;
    private final byte[] signingPublicKey;
    private final DeviceCert delegatedCredential;
    private final RegistrationListener capabilities;
    private final String deviceName;

    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    // ASCII "CA": marks the capabilities block
    private static final byte[] CAPABILITY_EXTENSION = {67, 65};
    // ASCII "DN": marks the device name block
    private static final byte[] DEVICE_NAME_EXTENSION = {68, 78};

    public AnnouncePayload(
        String nickname,
        byte[] staticPublicKey,
        byte[] signingPublicKey,
        DeviceCert delegatedCredential,
        RegistrationListener capabilities,
        String deviceName) {
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        this.nickname = nickname;
        this.staticPublicKey = staticPublicKey;
        this.signingPublicKey = signingPublicKey;
        this.delegatedCredential = delegatedCredential;
        this.capabilities = capabilities;
        this.deviceName = deviceName;
    }

    // Kotlin default-argument constructor: set bits of mask make the matching trailing arguments null.
    public AnnouncePayload(
        String nickname,
        byte[] staticPublicKey,
        byte[] signingPublicKey,
        DeviceCert delegatedCredential,
        RegistrationListener capabilities,
        String deviceName,
        int mask,
        DefaultConstructorMarker marker) {
        this(
            nickname,
            staticPublicKey,
            (mask & 4) != 0 ? null : signingPublicKey,
            (mask & 8) != 0 ? null : delegatedCredential,
            (mask & 16) != 0 ? null : capabilities,
            (mask & 32) != 0 ? null : deviceName);
    }

    /**
     * Credentials match when both are null, or when their keys and encoded bodies are byte-equal.
     */
    private final boolean credentialsEqual(DeviceCert deviceCert, DeviceCert deviceCert2) {
        if (deviceCert == null || deviceCert2 == null) {
            return deviceCert == null && deviceCert2 == null;
        }
        if (!Arrays.equals(deviceCert.credentialKey, deviceCert2.credentialKey)) {
            return false;
        }
        return Arrays.equals(CircleKeyCodec.encode(deviceCert.body), CircleKeyCodec.encode(deviceCert2.body));
    }

    public final byte[] authenticatedPersonRootIdentityId() {
        DeviceCertBody deviceCertBody;
        byte[] rootId;
        DeviceCert deviceCert = this.delegatedCredential;
        // A credential's root identity id comes first; otherwise the id is the SHA-256 of a
        // 32-byte signing key. A copy is returned so callers cannot change the credential.
        if (deviceCert != null && (deviceCertBody = deviceCert.body) != null && (rootId = deviceCertBody.rootIdentityId) != null) {
            return Arrays.copyOf(rootId, rootId.length);
        }
        byte[] signingKey = this.signingPublicKey;
        if (signingKey != null && signingKey.length == 32) {
            return NoiseCrypto.INSTANCE.sha256(signingKey);
        }
        return null;
    }

    public final byte[] encode() {
        byte[] deviceNameBytes;
        Companion companion = Companion;
        // Capped at 32 bytes so the length fits in one byte and decode accepts it.
        byte[] nicknameBytes = companion.utf8Prefix(this.nickname, 32);
        String name = this.deviceName;
        String trimmedName = name != null ? l_2.b0(name).toString() : null;
        if (trimmedName == null || trimmedName.length() == 0) {
            deviceNameBytes = null;
        } else {
            deviceNameBytes = companion.utf8Prefix(trimmedName, 32);
        }
        // Two marker bytes, one length byte, then the name bytes; empty when there is no non-blank
        // name. The name is at most 32 bytes, so the length fits in one byte.
        byte[] deviceNameExtension = deviceNameBytes != null ? t6.l_2.y(t6.l_2.y(DEVICE_NAME_EXTENSION, new byte[]{(byte) deviceNameBytes.length}), deviceNameBytes) : new byte[0];
        byte[] staticKey = this.staticPublicKey;
        byte[] signingKey = this.signingPublicKey;
        DeviceCert deviceCert = this.delegatedCredential;
        RegistrationListener registrationListener = this.capabilities;
        // Leading version byte: 1 static key only, 2 adds the signing key (and optional capabilities),
        // 3 adds a delegated credential, 4 and 5 carry capabilities with a credential (5 with a device name).
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && registrationListener != null && deviceCert == null) {
            return t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(new byte[]{2, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), CAPABILITY_EXTENSION), CallController.encode(registrationListener)), deviceNameExtension);
        }
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && registrationListener != null && deviceCert != null) {
            byte[] credentialKey = deviceCert.credentialKey;
            if (credentialKey.length == 32) {
                return t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(new byte[]{(byte) (deviceNameExtension.length == 0 ? 4 : 5), (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), CallController.encode(registrationListener)), credentialKey), CircleKeyCodec.encode(deviceCert.body)), deviceNameExtension);
            }
        }
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && deviceCert != null) {
            byte[] credentialKey = deviceCert.credentialKey;
            if (credentialKey.length == 32) {
                return t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(new byte[]{3, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), credentialKey), CircleKeyCodec.encode(deviceCert.body));
            }
        }
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32) {
            return t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(new byte[]{2, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), deviceNameExtension);
        }
        if (staticKey != null && staticKey.length == 32) {
            // Version 1 carries no signing key and no device name.
            return t6.l_2.y(t6.l_2.y(new byte[]{1, (byte) nicknameBytes.length}, nicknameBytes), staticKey);
        }
        // Without a 32-byte static key only the raw nickname bytes are written, which decode reads
        // back through the legacy path.
        return nicknameBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnouncePayload)) {
            return false;
        }
        AnnouncePayload announcePayload = (AnnouncePayload) obj;
        if (!Intrinsics.areEqual(this.nickname, announcePayload.nickname)) {
            return false;
        }
        byte[] staticKey = this.staticPublicKey;
        if (staticKey != null || announcePayload.staticPublicKey != null) {
            if (staticKey == null) {
                return false;
            }
            byte[] otherStaticKey = announcePayload.staticPublicKey;
            if (otherStaticKey == null || !Arrays.equals(staticKey, otherStaticKey)) {
                return false;
            }
        }
        byte[] signingKey = this.signingPublicKey;
        if (signingKey != null || announcePayload.signingPublicKey != null) {
            if (signingKey == null) {
                return false;
            }
            byte[] otherSigningKey = announcePayload.signingPublicKey;
            if (otherSigningKey == null || !Arrays.equals(signingKey, otherSigningKey)) {
                return false;
            }
        }
        return credentialsEqual(this.delegatedCredential, announcePayload.delegatedCredential) && Intrinsics.areEqual(this.capabilities, announcePayload.capabilities) && Intrinsics.areEqual(this.deviceName, announcePayload.deviceName);
    }

    public final String fingerprint() {
        byte[] staticKey = this.staticPublicKey;
        if (staticKey != null) {
            return NoiseCrypto.INSTANCE.fingerprint(staticKey);
        }
        return null;
    }

    public final RegistrationListener getCapabilities() {
        return this.capabilities;
    }

    public final DeviceCert getDelegatedCredential() {
        return this.delegatedCredential;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final byte[] getSigningPublicKey() {
        return this.signingPublicKey;
    }

    public final byte[] getStaticPublicKey() {
        return this.staticPublicKey;
    }

    @Override
    public int hashCode() {
        int nicknameHash = this.nickname.hashCode() * 31;
        byte[] staticKey = this.staticPublicKey;
        int staticKeyHash = (nicknameHash + (staticKey != null ? Arrays.hashCode(staticKey) : 0)) * 31;
        byte[] signingKey = this.signingPublicKey;
        int signingKeyHash = (staticKeyHash + (signingKey != null ? Arrays.hashCode(signingKey) : 0)) * 31;
        DeviceCert deviceCert = this.delegatedCredential;
        // The credential is hashed by its key and encoded body, in line with credentialsEqual, so
        // equal payloads hash equally.
        int credentialKeyHash = (signingKeyHash + (deviceCert != null ? Arrays.hashCode(deviceCert.credentialKey) : 0)) * 31;
        DeviceCert deviceCert2 = this.delegatedCredential;
        int credentialBodyHash = (credentialKeyHash + (deviceCert2 != null ? Arrays.hashCode(CircleKeyCodec.encode(deviceCert2.body)) : 0)) * 31;
        RegistrationListener registrationListener = this.capabilities;
        int capabilitiesHash = (credentialBodyHash + (registrationListener != null ? registrationListener.hashCode() : 0)) * 31;
        String name = this.deviceName;
        return capabilitiesHash + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        String nick = this.nickname;
        String staticKeyText = Arrays.toString(this.staticPublicKey);
        String signingKeyText = Arrays.toString(this.signingPublicKey);
        DeviceCert deviceCert = this.delegatedCredential;
        RegistrationListener registrationListener = this.capabilities;
        String name = this.deviceName;
        return StringBuilders.builder("AnnouncePayload(nickname=", nick, ", staticPublicKey=", staticKeyText, ", signingPublicKey=").append(signingKeyText)
                .append(", delegatedCredential=").append(deviceCert).append(", capabilities=")
                .append(registrationListener).append(", deviceName=").append(name).append(")").toString();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        private final String decodeDeviceName(byte[] raw, int offset) {
            // Needs room for the marker plus the length byte at the given offset.
            if (raw.length < AnnouncePayload.DEVICE_NAME_EXTENSION.length + offset + 1) {
                return null;
            }
            int markerEnd = offset + AnnouncePayload.DEVICE_NAME_EXTENSION.length;
            if (!Arrays.equals(t6.l_2.l(offset, markerEnd, raw), AnnouncePayload.DEVICE_NAME_EXTENSION)) {
                return null;
            }
            int nameLength = 255 & raw[markerEnd];
            int nameStart = markerEnd + 1;
            // The length must be 1 to 32 and the name must run exactly to the end of the input.
            if (nameLength == 0 || nameLength > 32 || raw.length != nameStart + nameLength) {
                return null;
            }
            String name = l_2.b0(new String(t6.l_2.l(nameStart, raw.length, raw), Charsets.UTF_8)).toString();
            if (name.length() <= 0) {
                return null;
            }
            return name;
        }

        /**
         * Returns the UTF-8 bytes unchanged when they fit; otherwise they are cut to at most
         * maxBytes.
         */
        private final byte[] utf8Prefix(String value, int maxBytes) {
            byte[] bytes = s_2.h(value);
            if (bytes.length <= maxBytes) {
                return bytes;
            }
            // Back off so the cut never splits a multi-byte UTF-8 sequence.
            while (maxBytes > 0 && (bytes[maxBytes] & 192) == 128) {
                maxBytes--;
            }
            return Arrays.copyOf(bytes, maxBytes);
        }

        /**
         * Trims the value, falling back when it is blank or when the 32-byte cut leaves it empty.
         */
        public final String canonicalLabel(String value, String fallback) {
            Intrinsics.checkNotNullParameter(value, "value");
            Intrinsics.checkNotNullParameter(fallback, "fallback");
            String trimmed = l_2.b0(value).toString();
            if (trimmed.length() == 0) {
                trimmed = fallback;
            }
            String bounded = new String(utf8Prefix(trimmed, 32), Charsets.UTF_8);
            return bounded.length() == 0 ? fallback : bounded;
        }

        public final AnnouncePayload decode(byte[] raw, String deviceId) {
            AnnouncePayload announcePayload;
            Intrinsics.checkNotNullParameter(raw, "raw");
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            // Input too short, or whose first byte is not a known version 1 to 5, is read as a
            // plain nickname.
            if (raw.length < 2) {
                return legacyNick(raw);
            }
            if (!t6.l_2.c(new byte[]{1, 2, 3, 4, 5}, raw[0])) {
                return legacyNick(raw);
            }
            // Offsets below assume the layout version byte, nickname length byte, nickname bytes,
            // then a 32-byte static key; for a 5-byte nickname the static key spans bytes 7 to 38.
            int version = raw[0] & 255;
            int nameLength = raw[1] & 255;
            if (nameLength > 32) {
                return legacyNick(raw);
            }
            // Every versioned payload needs at least the two header bytes, the nickname and the
            // static key; for a 10-byte nickname that is 44 bytes, and anything shorter is read as
            // a plain nickname.
            if (raw.length < nameLength + 34) {
                return legacyNick(raw);
            }
            String nick = new String(t6.l_2.l(2, nameLength + 2, raw), Charsets.UTF_8);
            byte[] staticKey = t6.l_2.l(nameLength + 2, nameLength + 34, raw);
            // A version 2 or higher payload too short for the signing key still decodes, just
            // without it.
            byte[] signingKey = version >= 2 && raw.length >= nameLength + 66 ? t6.l_2.l(nameLength + 34, nameLength + 66, raw) : null;
            // Points just past the signing key; versions 3 to 5 read their credential or
            // capabilities from here.
            int offset = nameLength + 66;
            RegistrationListener capabilities = null;
            // Capabilities in version 2 are optional: a 20-byte block after the two marker bytes,
            // skipped over only when it decodes.
            if (version == 2 && raw.length >= CAPABILITY_EXTENSION.length + offset + 20 && Arrays.equals(t6.l_2.l(offset, CAPABILITY_EXTENSION.length + offset, raw), AnnouncePayload.CAPABILITY_EXTENSION)) {
                int start = AnnouncePayload.CAPABILITY_EXTENSION.length + offset;
                capabilities = CallController.decode(deviceId, t6.l_2.l(start, start + 20, raw));
                if (capabilities != null) {
                    offset += AnnouncePayload.CAPABILITY_EXTENSION.length + 20;
                }
            }
            // In version 2 the device name, if present, must end the payload exactly, otherwise it
            // is dropped without failing the decode.
            String deviceName = version == 2 ? decodeDeviceName(raw, offset) : null;
            DeviceCert deviceCert = null;
            if (version == 3) {
                // Version 3 has a fixed length: the signing key end plus a 32-byte credential key
                // plus a 199-byte encoded body, so a 5-byte nickname gives 302 bytes.
                int end = nameLength + 297;
                if (raw.length != end) {
                    return legacyNick(raw);
                }
                int keyEnd = nameLength + 98;
                byte[] credentialKey = t6.l_2.l(offset, keyEnd, raw);
                DeviceCertBody body = CircleKeyCodec.decode(t6.l_2.l(keyEnd, end, raw));
                if (body == null) {
                    return legacyNick(raw);
                }
                deviceCert = new DeviceCert(body, credentialKey);
            } else if (version == 4 || version == 5) {
                // Versions 4 and 5 place 20 capability bytes after the signing key, then the
                // 32-byte credential key, then the 199-byte body.
                int capabilitiesEnd = nameLength + 86;
                int keyEnd = nameLength + 118;
                int bodyEnd = nameLength + 317;
                // Version 4 must end right after the body; version 5 must carry more bytes, which
                // have to be a valid device name block.
                if (version != 4 || raw.length == bodyEnd) {
                    if (version != 5 || raw.length > bodyEnd) {
                        capabilities = CallController.decode(deviceId, t6.l_2.l(offset, capabilitiesEnd, raw));
                        if (capabilities == null) {
                            return legacyNick(raw);
                        }
                        byte[] credentialKey = t6.l_2.l(capabilitiesEnd, keyEnd, raw);
                        DeviceCertBody body = CircleKeyCodec.decode(t6.l_2.l(keyEnd, bodyEnd, raw));
                        if (body == null) {
                            return legacyNick(raw);
                        }
                        if (version == 5) {
                            String decodedName = decodeDeviceName(raw, bodyEnd);
                            if (decodedName == null) {
                                return legacyNick(raw);
                            }
                            deviceName = decodedName;
                        }
                        deviceCert = new DeviceCert(body, credentialKey);
                    } else {
                        return legacyNick(raw);
                    }
                } else {
                    return legacyNick(raw);
                }
            }
            // Empty nicknames are replaced here and in the legacy fallback, so a decoded payload
            // never has an empty nickname.
            if (nick.length() == 0) {
                nick = "anon";
            }
            announcePayload = new AnnouncePayload(nick, staticKey, signingKey, deviceCert, capabilities, deviceName);
            return announcePayload;
        }

        private final AnnouncePayload legacyNick(byte[] raw) {
            // The whole input is taken as the nickname, cut to 32 characters by the helper.
            String nick = l_2.Z(32, new String(raw, Charsets.UTF_8));
            if (nick.length() == 0) {
                nick = "anon";
            }
            // Mask 56 nulls the credential, capabilities and device name; the key arguments are
            // already null.
            return new AnnouncePayload(nick, null, null, null, null, null, 56, null);
        }

        public final String boundedLabelInput(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            return new String(utf8Prefix(value, 32), Charsets.UTF_8);
        }
    }
}
