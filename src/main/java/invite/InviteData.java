package invite;

import kotlin.jvm.internal.Intrinsics;

/**
 * The contents of a contact invite link (RootActions builds "renbero://invite/v1?k=contact&f=" from
 * them): the Noise static key fingerprint and the optional nickname, trimmed and cut to 32 chars.
 */
public final class InviteData {
    public final String fingerprint;
    public final String nickname;

    public InviteData(String fingerprint, String nickname) {
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        this.fingerprint = fingerprint;
        this.nickname = nickname;
    }
}
