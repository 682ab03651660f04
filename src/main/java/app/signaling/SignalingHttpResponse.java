/*
 * Immutable HTTP-style reply of status code, content type and body bytes, with equality, hashing
 * and text over all three.
 */
package app.signaling;

import java.util.Arrays;

public final class SignalingHttpResponse {
    public final int statusCode;
    public final String contentType;
    public final byte[] body;

    /**
     * Arguments come as content type, status code, body, which is not field order, so callers must
     * follow this signature.
     */
    public SignalingHttpResponse(String contentType, int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SignalingHttpResponse)) {
            return false;
        }
        SignalingHttpResponse otherResponse = (SignalingHttpResponse) other;
        return
                statusCode == otherResponse.statusCode
                        && kotlin.jvm.internal.Intrinsics.areEqual(contentType, otherResponse.contentType)
                        && kotlin.jvm.internal.Intrinsics.areEqual(body, otherResponse.body)
        ;
    }

    @Override
    public int hashCode() {
        int hash_threefold;

        // Status 200 adds 200 times 31 times 31, that is 192200, to the final hash, before the
        // content-type and body terms.
        hash_threefold = Integer.hashCode(statusCode);
        hash_threefold = hash_threefold * 31;
        hash_threefold += contentType.hashCode();
        hash_threefold = hash_threefold * 31;
        hash_threefold += Arrays.hashCode(body);
        return hash_threefold;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SignalingHttpResponse(");
        sb.append("statusCode="); sb.append(statusCode); sb.append(", ");
        sb.append("contentType="); sb.append(contentType); sb.append(", ");
        // The body prints as signed decimal bytes, for example [72, -1].
        sb.append("body="); sb.append(Arrays.toString(body)); sb.append(")");
        String str = sb.toString();
        return str;
    }
}
