package app.browser;

import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.delivery2.FragmentAssembly;
import app.renbero.delivery2.PendingPublicMessage;
import app.renbero.internal.RequestFields;
import app.circle.ValueFormatter;

import java.util.Arrays;

public final class BrowserNativeReadTokenRequest
implements H6.c_2 {
    public final int variant;
    public final byte[] readToken;

    public BrowserNativeReadTokenRequest(byte[] readToken, int variant) {
        super();
        this.variant = variant;
        this.readToken = readToken;
    }

    // The variant selects either a request body builder or a matcher against the stored bytes.
    @Override
    public final Object c(Object o) {
        // Variants 0 and any value above 3 fill a request. Variants 1 to 3 return a Boolean that
        // compares stored bytes with readToken by content.
        switch (this.variant) {
            case 0: {
                g7.s_2 request = (g7.s_2) o;
                // Only the request variants require a 32-byte token. The matchers accept any
                // length.
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                RequestFields.put(request, "readToken", t6.l_2.x(this.readToken, new ValueFormatter(16)));
                return s6.x_2.a;
            }
            case 1: {
                FragmentAssembly assembly = (FragmentAssembly) o;
                byte[] senderId = assembly.senderId;
                // An assembly with a null senderId never matches.
                return senderId != null && Arrays.equals(senderId, this.readToken);
            }
            case 2: {
                s6.h_2 pair = (s6.h_2) o;
                // pair.c must be a byte array, or the cast throws ClassCastException.
                return Arrays.equals((byte[]) pair.c, this.readToken);
            }
            case 3: {
                PendingPublicMessage pending = (PendingPublicMessage) o;
                return Arrays.equals(pending.message.getSenderId(), this.readToken);
            }
            default: {
                g7.s_2 request = (g7.s_2) o;
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                RequestFields.put(request, "readToken", t6.l_2.x(this.readToken, new ByteToStringMapper(13)));
                return s6.x_2.a;
            }
        }
    }
}
