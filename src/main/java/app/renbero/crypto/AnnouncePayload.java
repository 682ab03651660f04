/*
 * Builds and parses the announce payload that carries a peer's nickname, its 32-byte static and
 * signing public keys, an optional delegated device credential, optional capabilities and an
 * optional device name. encode picks the richest wire version the fields allow and joins
 * fixed-size and length-prefixed blocks behind a version byte and a nickname length byte.
 * Companion.decode reads those layouts back at fixed offsets counted from the nickname length.
 * When a length, marker or codec check fails, decode falls back to legacyNick, which reads the
 * whole input as a nickname. equals and hashCode compare arrays by content and credentials by
 * their encoded certificate bytes.
 */
package app.renbero.crypto;

import app.renbero.shared.core.CapabilityAdvertisementCodec;
import app.renbero.shared.core.DeviceCapabilities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import app.renbero.shared.trust.DelegatedDeviceCertificate;
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec;
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoff;

import kotlin.collections.ArraysKt;

import kotlin.text.StringsKt;

import app.renbero.crypto.noise.NoiseCrypto;

import java.util.Arrays;


/**
 * Announce payload in wire versions 1 to 5. Input that does not parse falls back to a
 * nickname-only payload.
 */
public final class AnnouncePayload {

    /**
     * Never null; encode writes at most its first 32 UTF-8 bytes, and decode replaces an empty one
     * with "anon".
     */
    private final String nickname;
    /**
     * Only a 32-byte key counts; encode treats null or any other length as absent, and then drops
     * every later key and block as well.
     */
    private final byte[] staticPublicKey;
    /**
     * Written only next to a 32-byte static key; decode fills it for version 2 and up when 32 more
     * bytes follow the static key.
     */
    private final byte[] signingPublicKey;
    /**
     * Pairs a root signing key with a certificate; decode sets it only for versions 3 to 5.
     */
    private final DelegatedDeviceCredentialHandoff delegatedCredential;
    /**
     * Written through CapabilityAdvertisementCodec; decode hands exactly 20 encoded bytes back to
     * that codec.
     */
    private final DeviceCapabilities capabilities;
    /**
     * Kept as given; encode trims it and leaves it out when blank, and decode yields it only for
     * versions 2 and 5.
     */
    private final String deviceName;

    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    // ASCII "CA": marks the capabilities block
    private static final byte[] CAPABILITY_EXTENSION = {67, 65};
    // ASCII "DN": marks the device name block
    private static final byte[] DEVICE_NAME_EXTENSION = {68, 78};

    /**
     * Only the nickname is checked for null; key lengths are not checked here, so encode and
     * authenticatedPersonRootIdentityId test them before use.
     */
    public AnnouncePayload(
        String nickname,
        byte[] staticPublicKey,
        byte[] signingPublicKey,
        DelegatedDeviceCredentialHandoff delegatedCredential,
        DeviceCapabilities capabilities,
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
        DelegatedDeviceCredentialHandoff delegatedCredential,
        DeviceCapabilities capabilities,
        String deviceName,
        int mask,
        DefaultConstructorMarker marker) {
        // Bits 4 to 32 cover signingPublicKey through deviceName, while nickname and
        // staticPublicKey have no default; legacyNick's mask 56 nulls the credential, the
        // capabilities and the device name.
        this(
            nickname,
            staticPublicKey,
            (mask & 4) != 0 ? null : signingPublicKey,
            (mask & 8) != 0 ? null : delegatedCredential,
            (mask & 16) != 0 ? null : capabilities,
            (mask & 32) != 0 ? null : deviceName);
    }

    /**
     * Two nulls are equal, and null against non-null is not; otherwise root signing keys are
     * compared by content and then the certificates by their encoded bytes, so the certificate's
     * own equals is not used.
     */
    private final boolean credentialsEqual(DelegatedDeviceCredentialHandoff deviceCert, DelegatedDeviceCredentialHandoff deviceCert2) {
        if (deviceCert == null || deviceCert2 == null) {
            return deviceCert == null && deviceCert2 == null;
        }
        if (!Arrays.equals(deviceCert.getRootSigningPublicKey(), deviceCert2.getRootSigningPublicKey())) {
            return false;
        }
        return Arrays.equals(DelegatedDeviceCertificateCodec.INSTANCE.encode(deviceCert.getCertificate()), DelegatedDeviceCertificateCodec.INSTANCE.encode(deviceCert2.getCertificate()));
    }

    /**
     * Prefers a copy of the certificate's root identity ID, so the caller cannot change the
     * credential through the result; without one it returns NoiseCrypto.sha256 of a 32-byte
     * signing key, and null when neither is available.
     */
    public final byte[] authenticatedPersonRootIdentityId() {
        DelegatedDeviceCertificate deviceCertBody;
        byte[] rootId;
        DelegatedDeviceCredentialHandoff deviceCert = this.delegatedCredential;
        if (deviceCert != null && (deviceCertBody = deviceCert.getCertificate()) != null && (rootId = deviceCertBody.getRootIdentityId()) != null) {
            return Arrays.copyOf(rootId, rootId.length);
        }
        byte[] signingKey = this.signingPublicKey;
        if (signingKey != null && signingKey.length == 32) {
            return NoiseCrypto.INSTANCE.sha256(signingKey);
        }
        return null;
    }

    /**
     * Branches run from richest to plainest, and the first whose length checks pass decides the
     * version; a field that fails a check is left out instead of raising an error.
     */
    public final byte[] encode() {
        byte[] deviceNameBytes;
        Companion companion = Companion;
        byte[] nicknameBytes = companion.utf8Prefix(this.nickname, 32);
        String name = this.deviceName;
        String trimmedName = name != null ? StringsKt.trim((CharSequence) name).toString() : null;
        if (trimmedName == null || trimmedName.length() == 0) {
            deviceNameBytes = null;
        } else {
            deviceNameBytes = companion.utf8Prefix(trimmedName, 32);
        }
        // The device name block is "DN", one length byte and up to 32 name bytes; only the two
        // version-2 layouts and version 5 append it, so versions 1 and 3 drop a device name.
        byte[] deviceNameExtension = deviceNameBytes != null ? ArraysKt.plus(ArraysKt.plus(DEVICE_NAME_EXTENSION, new byte[]{(byte) deviceNameBytes.length}), deviceNameBytes) : new byte[0];
        byte[] staticKey = this.staticPublicKey;
        byte[] signingKey = this.signingPublicKey;
        DelegatedDeviceCredentialHandoff deviceCert = this.delegatedCredential;
        DeviceCapabilities registrationListener = this.capabilities;
        // Leading version byte: 1 static key only, 2 adds the signing key (and optional capabilities),
        // 3 adds a delegated credential, 4 and 5 carry capabilities with a credential (5 with a device name).
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && registrationListener != null && deviceCert == null) {
            // With no credential, the "CA" marker goes right after the signing key, where
            // version-2 decode looks for it; with nickname "bob" that is 2 + 3 + 32 + 32 = 69
            // bytes before the marker.
            return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{2, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), CAPABILITY_EXTENSION), CapabilityAdvertisementCodec.INSTANCE.encode(registrationListener)), deviceNameExtension);
        }
        // Alongside a credential, the capabilities go in without a marker, at the fixed offset
        // nameLength + 66 that decode of versions 4 and 5 reads.
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && registrationListener != null && deviceCert != null) {
            byte[] credentialKey = deviceCert.getRootSigningPublicKey();
            // A root key of any other length falls through; the version-3 branch repeats this
            // check and fails too, so the payload comes out as version 2 without capabilities or
            // credential.
            if (credentialKey.length == 32) {
                // The version byte is 5 exactly when a device name block follows. Decode reads a
                // 199-byte certificate here, so a 3-byte nickname gives 320 bytes in version 4.
                return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{(byte) (deviceNameExtension.length == 0 ? 4 : 5), (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), CapabilityAdvertisementCodec.INSTANCE.encode(registrationListener)), credentialKey), DelegatedDeviceCertificateCodec.INSTANCE.encode(deviceCert.getCertificate())), deviceNameExtension);
            }
        }
        // With a usable credential this is reached only when capabilities are null; version 3 has
        // no device name block, so a set device name is not written.
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32 && deviceCert != null) {
            byte[] credentialKey = deviceCert.getRootSigningPublicKey();
            if (credentialKey.length == 32) {
                return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{3, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), credentialKey), DelegatedDeviceCertificateCodec.INSTANCE.encode(deviceCert.getCertificate()));
            }
        }
        // Version 2 without capabilities: decode finds no "CA" marker at the offset and looks for
        // "DN" there instead. "bob" with no device name encodes to 69 bytes.
        if (staticKey != null && staticKey.length == 32 && signingKey != null && signingKey.length == 32) {
            return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{2, (byte) nicknameBytes.length}, nicknameBytes), staticKey), signingKey), deviceNameExtension);
        }
        // Version 1 keeps only the static key, so a signing key of the wrong length, capabilities,
        // a credential and a device name are all left out.
        if (staticKey != null && staticKey.length == 32) {
            return ArraysKt.plus(ArraysKt.plus(new byte[]{1, (byte) nicknameBytes.length}, nicknameBytes), staticKey);
        }
        // Without a 32-byte static key only the nickname bytes remain, and decode reads them
        // through legacyNick unless they happen to start with a byte from 1 to 5 and pass the
        // layout checks.
        return nicknameBytes;
    }

    /**
     * Array fields match only by content, with null matching only null; device names are compared
     * untrimmed, although encode trims them.
     */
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

    /**
     * Returns null when there is no static key, as in every payload built by legacyNick.
     */
    public final String fingerprint() {
        byte[] staticKey = this.staticPublicKey;
        if (staticKey != null) {
            return NoiseCrypto.INSTANCE.fingerprint(staticKey);
        }
        return null;
    }

    public final DeviceCapabilities getCapabilities() {
        return this.capabilities;
    }

    public final DelegatedDeviceCredentialHandoff getDelegatedCredential() {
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

    /**
     * Hashes the credential by its root key and encoded certificate bytes, the same parts
     * credentialsEqual compares, so objects that are equal hash the same.
     */
    @Override
    public int hashCode() {
        int nicknameHash = this.nickname.hashCode() * 31;
        byte[] staticKey = this.staticPublicKey;
        int staticKeyHash = (nicknameHash + (staticKey != null ? Arrays.hashCode(staticKey) : 0)) * 31;
        byte[] signingKey = this.signingPublicKey;
        int signingKeyHash = (staticKeyHash + (signingKey != null ? Arrays.hashCode(signingKey) : 0)) * 31;
        DelegatedDeviceCredentialHandoff deviceCert = this.delegatedCredential;
        int credentialKeyHash = (signingKeyHash + (deviceCert != null ? Arrays.hashCode(deviceCert.getRootSigningPublicKey()) : 0)) * 31;
        DelegatedDeviceCredentialHandoff deviceCert2 = this.delegatedCredential;
        int credentialBodyHash = (credentialKeyHash + (deviceCert2 != null ? Arrays.hashCode(DelegatedDeviceCertificateCodec.INSTANCE.encode(deviceCert2.getCertificate())) : 0)) * 31;
        DeviceCapabilities registrationListener = this.capabilities;
        int capabilitiesHash = (credentialBodyHash + (registrationListener != null ? registrationListener.hashCode() : 0)) * 31;
        String name = this.deviceName;
        return capabilitiesHash + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        String nick = this.nickname;
        String staticKeyText = Arrays.toString(this.staticPublicKey);
        String signingKeyText = Arrays.toString(this.signingPublicKey);
        DelegatedDeviceCredentialHandoff deviceCert = this.delegatedCredential;
        DeviceCapabilities registrationListener = this.capabilities;
        String name = this.deviceName;
        return new StringBuilder("AnnouncePayload(nickname=").append(nick).append(", staticPublicKey=").append(staticKeyText).append(", signingPublicKey=").append(signingKeyText)
                .append(", delegatedCredential=").append(deviceCert).append(", capabilities=")
                .append(registrationListener).append(", deviceName=").append(name).append(")").toString();
    }

    /**
     * Static entry point that passes straight to Companion.decode.
     */
    public static AnnouncePayload decode(byte[] raw, String deviceId) {
        return Companion.decode(raw, deviceId);
    }

    /**
     * Holds the stateless helpers; decode is the only public method that parses bytes, and the
     * other two bound label strings.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Accepts a "DN" block only at offset, and only if its 1 to 32 declared bytes reach
         * exactly the end of raw, so any trailing byte rejects the name. A name that is blank
         * after trimming also gives null.
         */
        private final String decodeDeviceName(byte[] raw, int offset) {
            // Makes sure the two marker bytes and the length byte are present before any of them
            // is read.
            if (raw.length < AnnouncePayload.DEVICE_NAME_EXTENSION.length + offset + 1) {
                return null;
            }
            int markerEnd = offset + AnnouncePayload.DEVICE_NAME_EXTENSION.length;
            if (!Arrays.equals(ArraysKt.copyOfRange(raw, offset, markerEnd), AnnouncePayload.DEVICE_NAME_EXTENSION)) {
                return null;
            }
            // The mask reads the length byte as 0 to 255, so a byte above 127 is rejected by the
            // 32 cap rather than read as negative.
            int nameLength = 255 & raw[markerEnd];
            int nameStart = markerEnd + 1;
            if (nameLength == 0 || nameLength > 32 || raw.length != nameStart + nameLength) {
                return null;
            }
            String name = StringsKt.trim((CharSequence) new String(ArraysKt.copyOfRange(raw, nameStart, raw.length), Charsets.UTF_8)).toString();
            if (name.length() <= 0) {
                return null;
            }
            return name;
        }

        /**
         * Truncates to at most maxBytes UTF-8 bytes, keeping whole characters only, so the cut-off
         * text still decodes cleanly.
         */
        private final byte[] utf8Prefix(String value, int maxBytes) {
            byte[] bytes = StringsKt.encodeToByteArray(value);
            if (bytes.length <= maxBytes) {
                return bytes;
            }
            // Back off so the cut never splits a multi-byte UTF-8 sequence.
            while (maxBytes > 0 && (bytes[maxBytes] & 192) == 128) {
                maxBytes--;
            }
            // Example: 31 ASCII bytes plus a two-byte character make 33 bytes; bytes[32] is a
            // continuation byte, so maxBytes drops to 31, where the lead byte sits, and 31 bytes
            // are kept.
            return Arrays.copyOf(bytes, maxBytes);
        }

        /**
         * Trims value, uses fallback when nothing is left, then caps the text at 32 UTF-8 bytes;
         * an empty result after capping returns fallback as given.
         */
        public final String canonicalLabel(String value, String fallback) {
            Intrinsics.checkNotNullParameter(value, "value");
            Intrinsics.checkNotNullParameter(fallback, "fallback");
            String trimmed = StringsKt.trim((CharSequence) value).toString();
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
            // Fewer than two bytes cannot hold a version byte and a length byte.
            if (raw.length < 2) {
                return legacyNick(raw);
            }
            // Only a first byte from 1 to 5 marks a versioned payload; anything else is plain
            // nickname text.
            if (!ArraysKt.contains(new byte[]{1, 2, 3, 4, 5}, raw[0])) {
                return legacyNick(raw);
            }
            int version = raw[0] & 255;
            int nameLength = raw[1] & 255;
            // encode never writes more than 32 nickname bytes, so a larger length means the input
            // is not a versioned payload.
            if (nameLength > 32) {
                return legacyNick(raw);
            }
            // Version byte, length byte, nickname and a full 32-byte static key need nameLength +
            // 34 bytes; "bob" needs 37.
            if (raw.length < nameLength + 34) {
                return legacyNick(raw);
            }
            String nick = new String(ArraysKt.copyOfRange(raw, 2, nameLength + 2), Charsets.UTF_8);
            byte[] staticKey = ArraysKt.copyOfRange(raw, nameLength + 2, nameLength + 34);
            // Version 1, or a version-2 input that ends after the static key, leaves the signing
            // key null.
            byte[] signingKey = version >= 2 && raw.length >= nameLength + 66 ? ArraysKt.copyOfRange(raw, nameLength + 34, nameLength + 66) : null;
            // Points just past the signing key, where every version from 2 to 5 begins its
            // optional blocks.
            int offset = nameLength + 66;
            DeviceCapabilities capabilities = null;
            // Version 2 capabilities need the "CA" marker and 20 bytes after it. If the codec
            // returns null, the offset stays on the marker, so the device name check below also
            // fails.
            if (version == 2 && raw.length >= CAPABILITY_EXTENSION.length + offset + 20 && Arrays.equals(ArraysKt.copyOfRange(raw, offset, CAPABILITY_EXTENSION.length + offset), AnnouncePayload.CAPABILITY_EXTENSION)) {
                int start = AnnouncePayload.CAPABILITY_EXTENSION.length + offset;
                capabilities = CapabilityAdvertisementCodec.INSTANCE.decode(ArraysKt.copyOfRange(raw, start, start + 20), deviceId);
                if (capabilities != null) {
                    offset += AnnouncePayload.CAPABILITY_EXTENSION.length + 20;
                }
            }
            // For version 2 the device name must begin right after the capabilities, or after the
            // signing key, and must end the input.
            String deviceName = version == 2 ? decodeDeviceName(raw, offset) : null;
            DelegatedDeviceCredentialHandoff deviceCert = null;
            if (version == 3) {
                // Version 3 has a fixed size of nameLength + 297 bytes: a 32-byte root key from
                // nameLength + 66, then 199 certificate bytes. A 3-byte nickname gives 300 bytes.
                int end = nameLength + 297;
                if (raw.length != end) {
                    return legacyNick(raw);
                }
                int keyEnd = nameLength + 98;
                byte[] credentialKey = ArraysKt.copyOfRange(raw, offset, keyEnd);
                DelegatedDeviceCertificate body = DelegatedDeviceCertificateCodec.INSTANCE.decode(ArraysKt.copyOfRange(raw, keyEnd, end));
                // A certificate the codec cannot read turns the whole input into a legacy
                // nickname, not into a payload without a credential.
                if (body == null) {
                    return legacyNick(raw);
                }
                deviceCert = new DelegatedDeviceCredentialHandoff(body, credentialKey);
            } else if (version == 4 || version == 5) {
                // Versions 4 and 5 put 20 capability bytes at nameLength + 66, then a 32-byte root
                // key and a 199-byte certificate ending at nameLength + 317.
                int capabilitiesEnd = nameLength + 86;
                int keyEnd = nameLength + 118;
                int bodyEnd = nameLength + 317;
                // Version 4 must end exactly at bodyEnd, and version 5 must have bytes after it
                // for the device name block; either mismatch goes to legacyNick.
                if (version != 4 || raw.length == bodyEnd) {
                    if (version != 5 || raw.length > bodyEnd) {
                        capabilities = CapabilityAdvertisementCodec.INSTANCE.decode(ArraysKt.copyOfRange(raw, offset, capabilitiesEnd), deviceId);
                        if (capabilities == null) {
                            return legacyNick(raw);
                        }
                        byte[] credentialKey = ArraysKt.copyOfRange(raw, capabilitiesEnd, keyEnd);
                        DelegatedDeviceCertificate body = DelegatedDeviceCertificateCodec.INSTANCE.decode(ArraysKt.copyOfRange(raw, keyEnd, bodyEnd));
                        if (body == null) {
                            return legacyNick(raw);
                        }
                        // A version-5 input needs a valid device name; without one the whole input
                        // is rejected, not decoded without a name.
                        if (version == 5) {
                            String decodedName = decodeDeviceName(raw, bodyEnd);
                            if (decodedName == null) {
                                return legacyNick(raw);
                            }
                            deviceName = decodedName;
                        }
                        deviceCert = new DelegatedDeviceCredentialHandoff(body, credentialKey);
                    } else {
                        return legacyNick(raw);
                    }
                } else {
                    return legacyNick(raw);
                }
            }
            // An empty nickname becomes "anon", the same default legacyNick uses.
            if (nick.length() == 0) {
                nick = "anon";
            }
            announcePayload = new AnnouncePayload(nick, staticKey, signingKey, deviceCert, capabilities, deviceName);
            return announcePayload;
        }

        /**
         * Decodes the whole input as UTF-8, version and key bytes included, and keeps the first 32
         * chars rather than 32 bytes; every other field is null.
         */
        private final AnnouncePayload legacyNick(byte[] raw) {
            String nick = StringsKt.take(new String(raw, Charsets.UTF_8), 32);
            if (nick.length() == 0) {
                nick = "anon";
            }
            return new AnnouncePayload(nick, null, null, null, null, null, 56, null);
        }

        /**
         * Caps value at 32 UTF-8 bytes like canonicalLabel, but with no trimming and no fallback,
         * so blank input stays blank.
         */
        public final String boundedLabelInput(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            return new String(utf8Prefix(value, 32), Charsets.UTF_8);
        }
    }
}
