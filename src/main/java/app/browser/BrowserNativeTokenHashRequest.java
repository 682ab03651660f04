package app.browser;

import app.renbero.store.CourierBagEntry;
import app.renbero.store.OutboxEntry;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

import java.util.Arrays;

public final class BrowserNativeTokenHashRequest
implements H6.c_2 {
    public final int variant;
    public final byte[] readToken;
    public final byte[] writeTokenHash;

    /**
     * The constructor takes the variant last, while the field declares it first.
     */
    public BrowserNativeTokenHashRequest(byte[] readToken, byte[] writeTokenHash, int variant) {
        super();
        this.variant = variant;
        this.readToken = readToken;
        this.writeTokenHash = writeTokenHash;
    }

    // The variant selects either a request body builder or an entry matcher.
    @Override
    public final Object c(Object o) {
        // Variant 0 (browser link) and any value other than 1 or 2 (call mailbox) fill a request
        // the same way. Variants 1 and 2 return a Boolean that is true only when both tokens match by
        // content.
        switch (this.variant) {
            case 0: {
                // The argument must be the type the variant expects, or the cast throws
                // ClassCastException.
                JsonObjectBuilder request = (JsonObjectBuilder) o;
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                JsonElementBuildersKt.put(request, "writeTokenHash", Hex.encode(this.writeTokenHash));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                CourierBagEntry entry = (CourierBagEntry) o;
                return Arrays.equals(entry.getMessageId(), this.readToken) && Arrays.equals(entry.getDestPeerId(), this.writeTokenHash);
            }
            case 2: {
                OutboxEntry entry = (OutboxEntry) o;
                return Arrays.equals(entry.getMessageId(), this.readToken) && Arrays.equals(entry.getPeerId(), this.writeTokenHash);
            }
            default: {
                JsonObjectBuilder request = (JsonObjectBuilder) o;
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                JsonElementBuildersKt.put(request, "writeTokenHash", Hex.encode(this.writeTokenHash));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
