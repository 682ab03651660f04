/*
 * Records a received announcement, with the sender's id, nickname, remaining TTL and an optional
 * fingerprint, as a ChatEvent with value equality over all four fields.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class RxAnnounce extends ChatEvent {
    public final String fromHex;
    public final String nickname;
    public final int ttl;
    public final String fingerprint;

    /**
     * ttl comes first in the parameter list although it is the third field; fromHex and nickname
     * throw when null, fingerprint may be null.
     */
    public RxAnnounce(int ttl, String fromHex, String nickname, String fingerprint) {
        Intrinsics.checkNotNullParameter(fromHex, "fromHex");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        this.fromHex = fromHex;
        this.nickname = nickname;
        this.ttl = ttl;
        this.fingerprint = fingerprint;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RxAnnounce)) return false;
        RxAnnounce o = (RxAnnounce) other;
        if (!Intrinsics.areEqual(this.fromHex, o.fromHex)) return false;
        if (!Intrinsics.areEqual(this.nickname, o.nickname)) return false;
        if (this.ttl != o.ttl) return false;
        // Intrinsics.areEqual lets two announcements with no fingerprint compare equal.
        return Intrinsics.areEqual(this.fingerprint, o.fingerprint);
    }

    @Override
    public int hashCode() {
        int result = fromHex.hashCode();
        result = result * 31 + nickname.hashCode();
        result = result * 31 + Integer.hashCode(ttl);
        // A missing fingerprint adds 0, so the result is then the first three fields' mix times
        // 31.
        result = result * 31 + (fingerprint == null ? 0 : fingerprint.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Fields are printed in field order, not in constructor order.
        return "RxAnnounce(fromHex=" + fromHex + ", nickname=" + nickname + ", ttl=" + ttl + ", fingerprint=" + fingerprint + ')';
    }
}
