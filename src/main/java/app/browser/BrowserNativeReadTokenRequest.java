/*
 * Wraps one read token and, by variant, either writes it into a JSON request or tests whether an
 * object carries the same bytes. Variant 0 and any value above 3 or below 0 fill a
 * JsonObjectBuilder and return Unit; variants 1 to 3 return a Boolean.
 */
package app.browser;

import app.renbero.mesh.PendingPublicMessage;
import app.renbero.protocol.RenbeRoPacket;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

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
        switch (this.variant) {
            case 0: {
                JsonObjectBuilder request = (JsonObjectBuilder) o;
                // Only the request-building variants demand 32 bytes; the matching variants
                // compare whatever length was given.
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // The built reassembler keeps its assemblies to itself; the packet it gives back
                // carries the same sender.
                RenbeRoPacket assembly = (RenbeRoPacket) o;
                byte[] senderId = assembly.getSenderId();
                // The explicit null test means a packet without a sender never matches, even when
                // readToken is itself null.
                return senderId != null && Arrays.equals(senderId, this.readToken);
            }
            case 2: {
                kotlin.Pair pair = (kotlin.Pair) o;
                // The pair's first element must be a byte array, or the cast throws
                // ClassCastException.
                return Arrays.equals((byte[]) pair.getFirst(), this.readToken);
            }
            case 3: {
                PendingPublicMessage pending = (PendingPublicMessage) o;
                // Here Arrays.equals alone decides, so a null sender matches only a null
                // readToken.
                return Arrays.equals(pending.getPacket().getSenderId(), this.readToken);
            }
            default: {
                JsonObjectBuilder request = (JsonObjectBuilder) o;
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
