/*
 * Fills a JSON request object with a 32-byte read token, written through Hex.encode, and a
 * messageIds array built from the list in order. c is the single entry point: it casts its
 * argument to a JsonObjectBuilder, writes both keys into it and returns Unit rather than a result.
 */
package app.browser;

import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;

import java.util.ArrayList;
import java.util.Iterator;

public final class BrowserNativeMessageIdsRequest
implements H6.c_2 {
    /**
     * Only 0 has its own case; every other value, including negatives, reaches the default branch.
     */
    public final int variant;
    public final byte[] readToken;
    /**
     * Entries may be null; each becomes a JSON null in the array rather than being dropped.
     */
    public final ArrayList<String> messageIds;

    public BrowserNativeMessageIdsRequest(int variant, ArrayList<String> messageIds, byte[] readToken) {
        super();
        this.variant = variant;
        this.readToken = readToken;
        this.messageIds = messageIds;
    }

    @Override
    public final Object c(Object o) {
        // An argument that is not a JsonObjectBuilder fails here with ClassCastException before
        // anything is written.
        JsonObjectBuilder request = (JsonObjectBuilder) o;
        switch (this.variant) {
            case 0: {
                // The length check comes before the first put, so a wrong token throws and leaves
                // the builder unchanged.
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                ArrayList<String> arrayList = this.messageIds;
                ArrayList<JsonElement> collection = new ArrayList<>();
                Iterator<String> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    JsonElement messageId;
                    // For example, the list ["a", null] becomes the array ["a", null], keeping
                    // both position and length.
                    if (string == null) {
                        messageId = JsonNull.INSTANCE;
                    } else {
                        messageId = JsonElementKt.JsonPrimitive(string);
                    }
                    collection.add(messageId);
                }
                // An empty list still writes the key, as an empty array.
                request.put("messageIds", new JsonArray(collection));
                return kotlin.Unit.INSTANCE;
            }
            // The call mailbox's variant, written the same way as variant 0.
            default: {
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JsonElementBuildersKt.put(request, "readToken", Hex.encode(this.readToken));
                ArrayList<String> arrayList = this.messageIds;
                ArrayList<JsonElement> collection = new ArrayList<>();
                Iterator<String> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    JsonElement messageId;
                    if (string == null) {
                        messageId = JsonNull.INSTANCE;
                    } else {
                        messageId = JsonElementKt.JsonPrimitive(string);
                    }
                    collection.add(messageId);
                }
                request.put("messageIds", new JsonArray(collection));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
