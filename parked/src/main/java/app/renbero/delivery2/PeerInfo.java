/*
 * Immutable snapshot of one peer device, holding its identity bytes, names, signal strength, last
 * contact time, link state, keys, capabilities and an optional root identity. The masked
 * constructor and copy take a bit mask to pick defaults or source values field by field.
 * preferredName picks a trimmed name; displayLabel joins it with a distinct device name;
 * routingKey derives a string key from either the root identity or the peer id. equals and
 * hashCode compare byte arrays by content, so two snapshots built from separate arrays with the
 * same bytes are equal.
 */
package app.renbero.delivery2;

import app.renbero.protocol.HexKt;
import capability.PeerCapabilities;
import collections.ArrayUtils;
import collections.CollectionUtils;
import runtime.Checks;
import app.renbero.regex.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class PeerInfo {
    /**
     * Used as the fallback routing key and as the first hash input; copy checks it is non-null.
     */
    public final byte[] peerId;
    public final String nickname;
    public final String previousNickname;
    public final String deviceName;
    public final String alias;
    /**
     * Boxed so that a missing reading is null rather than a number.
     */
    public final Integer rssi;
    public final long lastSeenMs;
    public final String address;
    public final boolean connected;
    public final String fingerprint;
    public final boolean fingerprintVerified;
    public final boolean hasNoiseSession;
    public final byte[] staticPublicKey;
    public final byte[] signingPublicKey;
    /**
     * Gates routingKey: the root identity is used only when this is true.
     */
    public final boolean authenticatedAnnounce;
    public final PeerCapabilities capabilities;
    /**
     * Counts as a routing root only when exactly 32 bytes long and authenticatedAnnounce is true.
     */
    public final byte[] personRootIdentityId;

    // Each set bit in mask replaces the matching argument with its default value.
    public PeerInfo(byte[] peerId, String nickname, String deviceName, String alias, Integer rssi, long lastSeenMs, String address, boolean connected, String fingerprint, boolean fingerprintVerified, byte[] staticPublicKey, byte[] signingPublicKey, boolean authenticatedAnnounce, byte[] personRootIdentityId, int mask) {
        // peerId and lastSeenMs are always taken as given, while previousNickname and capabilities
        // are always null and hasNoiseSession is always false, whatever the mask. Example: mask 34
        // (2 | 32) sets nickname and rssi to null and keeps every other passed value.
        this(peerId,
                (mask & 2) != 0 ? null : nickname,
                null,
                (mask & 8) != 0 ? null : deviceName,
                (mask & 16) != 0 ? null : alias,
                (mask & 32) != 0 ? null : rssi,
                lastSeenMs,
                (mask & 128) != 0 ? null : address,
                (mask & 256) != 0 ? false : connected,
                (mask & 512) != 0 ? null : fingerprint,
                (mask & 1024) != 0 ? false : fingerprintVerified,
                false,
                (mask & 4096) != 0 ? null : staticPublicKey,
                (mask & 8192) != 0 ? null : signingPublicKey,
                (mask & 16384) != 0 ? false : authenticatedAnnounce,
                null,
                (mask & 65536) != 0 ? null : personRootIdentityId);
    }

    public PeerInfo(
            byte[] peerId,
            String nickname,
            String previousNickname,
            String deviceName,
            String alias,
            Integer rssi,
            long lastSeenMs,
            String address,
            boolean connected,
            String fingerprint,
            boolean fingerprintVerified,
            boolean hasNoiseSession,
            byte[] staticPublicKey,
            byte[] signingPublicKey,
            boolean authenticatedAnnounce,
            PeerCapabilities capabilities,
            byte[] personRootIdentityId) {
        this.peerId = peerId;
        this.nickname = nickname;
        this.previousNickname = previousNickname;
        this.deviceName = deviceName;
        this.alias = alias;
        this.rssi = rssi;
        this.lastSeenMs = lastSeenMs;
        this.address = address;
        this.connected = connected;
        this.fingerprint = fingerprint;
        this.fingerprintVerified = fingerprintVerified;
        this.hasNoiseSession = hasNoiseSession;
        this.staticPublicKey = staticPublicKey;
        this.signingPublicKey = signingPublicKey;
        this.authenticatedAnnounce = authenticatedAnnounce;
        this.capabilities = capabilities;
        this.personRootIdentityId = personRootIdentityId;
    }

    // Each set bit in mask keeps the source's value for the matching field.
    public static PeerInfo copy(
            PeerInfo source,
            String nickname,
            String previousNickname,
            String deviceName,
            String alias,
            Integer rssi,
            long lastSeenMs,
            String address,
            boolean connected,
            String fingerprint,
            boolean fingerprintVerified,
            boolean hasNoiseSession,
            byte[] staticPublicKey,
            byte[] signingPublicKey,
            boolean authenticatedAnnounce,
            PeerCapabilities capabilities,
            byte[] personRootIdentityId,
            int mask) {
        // peerId always comes from source and has no mask bit; the check fails if the source was
        // built with a null peerId.
        byte[] peerId = source.peerId;
        Checks.checkNotNullParameter(peerId, "peerId");
        // A set bit keeps the source field, a clear bit takes the argument. Example: mask 64 | 256
        // keeps the source's lastSeenMs and connected and replaces the rest, including nickname
        // with the passed value even when it is null.
        return new PeerInfo(
                peerId,
                (mask & 2) != 0 ? source.nickname : nickname,
                (mask & 4) != 0 ? source.previousNickname : previousNickname,
                (mask & 8) != 0 ? source.deviceName : deviceName,
                (mask & 16) != 0 ? source.alias : alias,
                (mask & 32) != 0 ? source.rssi : rssi,
                (mask & 64) != 0 ? source.lastSeenMs : lastSeenMs,
                (mask & 128) != 0 ? source.address : address,
                (mask & 256) != 0 ? source.connected : connected,
                (mask & 512) != 0 ? source.fingerprint : fingerprint,
                (mask & 1024) != 0 ? source.fingerprintVerified : fingerprintVerified,
                (mask & 2048) != 0 ? source.hasNoiseSession : hasNoiseSession,
                (mask & 4096) != 0 ? source.staticPublicKey : staticPublicKey,
                (mask & 8192) != 0 ? source.signingPublicKey : signingPublicKey,
                (mask & 16384) != 0 ? source.authenticatedAnnounce : authenticatedAnnounce,
                (mask & 32768) != 0 ? source.capabilities : capabilities,
                (mask & 65536) != 0 ? source.personRootIdentityId : personRootIdentityId);
    }

    /**
     * Returns the trimmed alias when non-empty, else the trimmed nickname when non-empty, else
     * null. Example: alias "  " trims to empty, so nickname " Ana " yields "Ana".
     */
    public final String preferredName() {
        if (this.alias != null) {
            StringBuilder sb = new StringBuilder();
            CharSequence trimmed = StringUtils.trim(this.alias).toString();
            sb.append(trimmed);
            String candidate = sb.toString();
            if (candidate != null) {
                CharSequence lengthCheck = candidate;
                // An alias that is only whitespace is dropped here so the nickname can take over.
                String nonEmpty = lengthCheck.length() > 0 ? candidate : null;
                if (nonEmpty != null) return nonEmpty;
            }
        }
        if (this.nickname != null) {
            StringBuilder sb = new StringBuilder();
            CharSequence trimmed = StringUtils.trim(this.nickname).toString();
            sb.append(trimmed);
            String candidate = sb.toString();
            if (candidate != null && candidate.length() > 0) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds "preferred · device" from the preferred name and the trimmed device name, leaving out
     * whichever is missing; returns null when both are missing.
     */
    public final String displayLabel() {
        String preferred = this.preferredName();
        String remote = null;
        if (this.deviceName != null) {
            StringBuilder sb = new StringBuilder();
            CharSequence trimmed = StringUtils.trim(this.deviceName).toString();
            sb.append(trimmed);
            String candidate = sb.toString();
            if (candidate != null && candidate.length() > 0) {
                // A device name equal to the preferred name ignoring case is left out, so alias
                // "Ana" with device "ana" gives just "Ana". When preferred is null,
                // equalsIgnoreCase returns false and the device name is kept.
                if (!candidate.equalsIgnoreCase(preferred)) {
                    remote = candidate;
                }
            }
        }
        String[] parts = {preferred, remote};
        // listOfNotNull keeps only the non-null parts, so the list holds zero, one or two entries
        // in the order preferred then device.
        ArrayList result = ArrayUtils.listOfNotNull(parts);
        if (result.isEmpty()) {
            result = null;
        }
        if (result == null) return null;
        // Joined with a middle dot between spaces; a single entry is returned without a separator.
        return CollectionUtils.joinToString(result, " · ", null, null, null, 62);
    }

    /**
     * Prefers "root:" plus the hex of the root identity, else "peer:" plus the hex of peerId, so
     * devices that announce the same authenticated root share one key.
     */
    public final String routingKey() {
        if (this.personRootIdentityId != null) {
            byte[] rootCandidate = this.personRootIdentityId;
            // A root that is unauthenticated or not 32 bytes long is discarded, and the key falls
            // back to the peer id.
            if (!this.authenticatedAnnounce || rootCandidate.length != 32) {
                rootCandidate = null;
            }
            if (rootCandidate != null) {
                StringBuilder sb = new StringBuilder();
                String rootHex = HexKt.toHex(rootCandidate);
                sb.append("root:");
                sb.append(rootHex);
                String candidate = sb.toString();
                if (candidate != null) return candidate;
            }
        }
        StringBuilder sb = new StringBuilder();
        String peerHex = HexKt.toHex(this.peerId);
        sb.append("peer:");
        sb.append(peerHex);
        return sb.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeerInfo)) return false;
        PeerInfo otherInfo = (PeerInfo) other;
        // Arrays are compared by content with Arrays.equals, matching Arrays.hashCode in hashCode.
        if (!Arrays.equals(this.peerId, otherInfo.peerId)) return false;
        if (!Checks.areEqual(this.nickname, otherInfo.nickname)) return false;
        if (!Checks.areEqual(this.previousNickname, otherInfo.previousNickname)) return false;
        if (!Checks.areEqual(this.deviceName, otherInfo.deviceName)) return false;
        if (!Checks.areEqual(this.alias, otherInfo.alias)) return false;
        if (!Checks.areEqual(this.rssi, otherInfo.rssi)) return false;
        if (this.lastSeenMs != otherInfo.lastSeenMs) return false;
        if (!Checks.areEqual(this.address, otherInfo.address)) return false;
        if (this.connected != otherInfo.connected) return false;
        if (!Checks.areEqual(this.fingerprint, otherInfo.fingerprint)) return false;
        if (this.fingerprintVerified != otherInfo.fingerprintVerified) return false;
        if (this.hasNoiseSession != otherInfo.hasNoiseSession) return false;
        // Both null counts as equal, one null as unequal; otherwise contents are compared. The
        // same pattern repeats for signingPublicKey and personRootIdentityId.
        if (this.staticPublicKey != null || otherInfo.staticPublicKey != null) {
            if (this.staticPublicKey == null) return false;
            if (otherInfo.staticPublicKey == null) return false;
            if (!Arrays.equals(this.staticPublicKey, otherInfo.staticPublicKey)) return false;
        }
        if (this.signingPublicKey != null || otherInfo.signingPublicKey != null) {
            if (this.signingPublicKey == null) return false;
            if (otherInfo.signingPublicKey == null) return false;
            if (!Arrays.equals(this.signingPublicKey, otherInfo.signingPublicKey)) return false;
        }
        if (this.authenticatedAnnounce != otherInfo.authenticatedAnnounce) return false;
        if (!Checks.areEqual(this.capabilities, otherInfo.capabilities)) return false;
        if (this.personRootIdentityId != null || otherInfo.personRootIdentityId != null) {
            if (this.personRootIdentityId == null) return false;
            if (otherInfo.personRootIdentityId == null) return false;
            if (!Arrays.equals(this.personRootIdentityId, otherInfo.personRootIdentityId)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The fields are folded in the same order as equals compares them, each step multiplying
        // by 31, with null fields adding 0.
        int result = Arrays.hashCode(this.peerId);
        result = (result * 31) + (this.nickname != null ? this.nickname.hashCode() : 0);
        result = (result * 31) + (this.previousNickname != null ? this.previousNickname.hashCode() : 0);
        result = (result * 31) + (this.deviceName != null ? this.deviceName.hashCode() : 0);
        result = (result * 31) + (this.alias != null ? this.alias.hashCode() : 0);
        result = (result * 31) + (this.rssi != null ? this.rssi.hashCode() : 0);
        result = (result * 31) + Long.hashCode(this.lastSeenMs);
        result = (result * 31) + (this.address != null ? this.address.hashCode() : 0);
        result = (result * 31) + Boolean.hashCode(this.connected);
        result = (result * 31) + (this.fingerprint != null ? this.fingerprint.hashCode() : 0);
        result = (result * 31) + Boolean.hashCode(this.fingerprintVerified);
        result = (result * 31) + Boolean.hashCode(this.hasNoiseSession);
        result = (result * 31) + (this.staticPublicKey != null ? Arrays.hashCode(this.staticPublicKey) : 0);
        result = (result * 31) + (this.signingPublicKey != null ? Arrays.hashCode(this.signingPublicKey) : 0);
        result = (result * 31) + Boolean.hashCode(this.authenticatedAnnounce);
        result = (result * 31) + (this.capabilities != null ? this.capabilities.hashCode() : 0);
        result = (result * 31) + (this.personRootIdentityId != null ? Arrays.hashCode(this.personRootIdentityId) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Byte arrays are printed element by element through Arrays.toString, so key bytes appear
        // in full.
        return "PeerInfo(peerId=" + Arrays.toString(this.peerId) + ", nickname=" + this.nickname + ", previousNickname=" + this.previousNickname + ", deviceName=" + this.deviceName + ", alias=" + this.alias + ", rssi=" + this.rssi + ", lastSeenMs=" + this.lastSeenMs + ", address=" + this.address + ", connected=" + this.connected + ", fingerprint=" + this.fingerprint + ", fingerprintVerified=" + this.fingerprintVerified + ", hasNoiseSession=" + this.hasNoiseSession + ", staticPublicKey=" + Arrays.toString(this.staticPublicKey) + ", signingPublicKey=" + Arrays.toString(this.signingPublicKey) + ", authenticatedAnnounce=" + this.authenticatedAnnounce + ", capabilities=" + this.capabilities + ", personRootIdentityId=" + Arrays.toString(this.personRootIdentityId) + ")";
    }
}
