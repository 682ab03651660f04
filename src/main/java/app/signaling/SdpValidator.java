package app.signaling;

public final class SdpValidator {
    // The SDP must be 1..262144 bytes in UTF-8 and contain no NUL character.
    public static final void validateSdp(String sdp) {
        int length = kotlin.text.StringsKt.encodeToByteArray(sdp).length;
        // Length is counted in UTF-8 bytes, not characters, so multibyte text reaches the limit
        // sooner.
        if (1 > length || length >= 262145 || Q6.l_2.w(sdp, '\0')) {
            throw new IllegalArgumentException("invalid WebRTC SDP");
        }
    }
}
