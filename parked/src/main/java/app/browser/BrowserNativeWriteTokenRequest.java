package app.browser;

import app.call.mailbox.CallGate;
import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.internal.RequestFields;
import app.circle.ValueFormatter;

public final class BrowserNativeWriteTokenRequest
implements H6.c_2 {
    public final int variant;
    public final byte[] writeToken;
    public final byte[] messageId;
    public final byte[] ciphertext;
    public final long expiresAtMs;

    /**
     * Arguments come in the order writeToken, messageId, ciphertext, expiresAtMs, variant.
     */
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
        g7.s_2 request = (g7.s_2) o;
        // Variant 0 and every other value differ only in how they encode the three byte fields.
        // expiresAtMs is written as given, with no range check.
        switch (this.variant) {
            case 0:
                RequestFields.put(request, "writeToken", Hex.encode(this.writeToken));
                // messageId gets no length check here, unlike readToken in the other request
                // builders.
                RequestFields.put(request, "messageId", t6.l_2.x(this.messageId, new ValueFormatter(16)));
                RequestFields.put(request, "ciphertext", Hex.encodeBytes(this.ciphertext));
                RequestFields.put(request, "expiresAtMs", this.expiresAtMs);
                return s6.x_2.a;
            default:
                RequestFields.put(request, "writeToken", CallGate.encode(this.writeToken));
                RequestFields.put(request, "messageId", t6.l_2.x(this.messageId, new ByteToStringMapper(13)));
                RequestFields.put(request, "ciphertext", CallGate.encodeBytes(this.ciphertext));
                RequestFields.put(request, "expiresAtMs", this.expiresAtMs);
                return s6.x_2.a;
        }
    }
}
