package app.browser;

import app.renbero.shared.online.BrowserRendezvousHttpAction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * The browser link's requests on the relay's /api/browser-rendezvous: JSON with the action, the
 * channel id and the action's own fields (the BrowserNative*Request builders, variant 0), tokens
 * and ids in lowercase hex.
 */
public final class RequestFactory {
    public static final RequestFactory INSTANCE = new RequestFactory();

    private RequestFactory() {}

    /** The third argument is unused (callers pass null). */
    public static PreparedRequest build(BrowserRendezvousHttpAction action, byte[] channelId, Object unused, Function1 fields) {
        // The action and channel id go in first, then the action's own fields.
        Function1<JsonObjectBuilder, Unit> body = json -> {
            JsonElementBuildersKt.put(json, "action", action.name().toLowerCase(Locale.ROOT));
            JsonElementBuildersKt.put(json, "channelId", Hex.encode(channelId));
            fields.invoke(json);
            return Unit.INSTANCE;
        };
        return new PreparedRequest(action, JsonElementBuildersKt.buildJsonObject(body).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A signal for the channel: the writer proves the write key with the labelled preimage of its hash. */
    public static PreparedRequest send(long expiresAt, byte[] channelId, byte[] writeKey, byte[] messageId, byte[] ciphertext) {
        // Only the derived token goes into the body, never the write key itself.
        byte[] writeToken = t6.l_2.y(BrowserNativeSignals.labelBytes("write"), writeKey);
        return build(BrowserRendezvousHttpAction.SEND, channelId, null,
                new BrowserNativeWriteTokenRequest(writeToken, messageId, ciphertext, expiresAt, 0));
    }

    public PreparedRequest ack(byte[] channelId, byte[] readToken, List<byte[]> messageIds) {
        ArrayList<String> ids = new ArrayList<>();
        // Ids are sent in the given order as lowercase hex, and an empty list sends an empty list.
        for (byte[] id : messageIds) ids.add(Hex.encode(id));
        return build(BrowserRendezvousHttpAction.ACK, channelId, null, new BrowserNativeMessageIdsRequest(0, ids, readToken));
    }
}
