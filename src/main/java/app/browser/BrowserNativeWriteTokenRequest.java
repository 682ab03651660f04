/*
 * Writes a write token, message id, ciphertext and expiry time into a JSON request object through
 * c, which returns Unit once all four keys are set.
 */
package app.browser;

import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class BrowserNativeWriteTokenRequest
implements H6.c_2 {
    public final int variant;
    public final byte[] writeToken;
    public final byte[] messageId;
    public final byte[] ciphertext;
    /**
     * Written as a JSON number rather than a string.
     */
    public final long expiresAtMs;

    public BrowserNativeWriteTokenRequest(byte[] writeToken, byte[] messageId, byte[] ciphertext, long expiresAtMs, int variant) {
        super();
        this.variant = variant;
        this.writeToken = writeToken;
        this.messageId = messageId;
        this.ciphertext = ciphertext;
        this.expiresAtMs = expiresAtMs;
    }

    @Override
    public final Object c(Object o) {
        // The cast sits before the switch, so a non-builder argument fails with ClassCastException
        // for every variant.
        JsonObjectBuilder request = (JsonObjectBuilder) o;
        // Variant 0 (browser link) and every other value (call mailbox) encode the fields alike.
        // expiresAtMs is written as given, with no range check.
        switch (this.variant) {
            case 0:
                // No length is demanded of writeToken or messageId, unlike the read-token
                // requests, which insist on 32 bytes.
                JsonElementBuildersKt.put(request, "writeToken", Hex.encode(this.writeToken));
                JsonElementBuildersKt.put(request, "messageId", Hex.encode(this.messageId));
                // ciphertext goes through Hex.encodeBytes, a different function from the one used
                // for the two ids.
                JsonElementBuildersKt.put(request, "ciphertext", Hex.encodeBytes(this.ciphertext));
                JsonElementBuildersKt.put(request, "expiresAtMs", (Number) this.expiresAtMs);
                return kotlin.Unit.INSTANCE;
            default:
                JsonElementBuildersKt.put(request, "writeToken", Hex.encode(this.writeToken));
                JsonElementBuildersKt.put(request, "messageId", Hex.encode(this.messageId));
                JsonElementBuildersKt.put(request, "ciphertext", Hex.encodeBytes(this.ciphertext));
                JsonElementBuildersKt.put(request, "expiresAtMs", (Number) this.expiresAtMs);
                return kotlin.Unit.INSTANCE;
        }
    }
}
