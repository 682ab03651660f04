package app.call.mailbox;

import app.browser.BrowserNativeMessageIdsRequest;
import app.browser.BrowserNativeWriteTokenRequest;
import app.browser.Hex;
import app.renbero.shared.call.CallMailboxHttpAction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;
import request.MailboxRequest;
import transport.HttpTransport;

/**
 * The call mailbox's wire form on the relay's /api/browser-rendezvous: JSON requests with an action
 * (register, send, read, ack) and the mailbox id as channelId, tokens and ids in lowercase hex, the
 * sealed envelope in base64. The read token is the mailbox secret; the write token is the preimage
 * of the writeTokenHash that register sent (label and write key), so only holders of the keys write.
 */
public final class CallGate {
    /**
     * These exact bytes, trailing NUL included, go into every write token, so changing any of them
     * gives tokens that no longer fit the writeTokenHash sent at register.
     */
    static final byte[] WRITE_LABEL = "RenbeRo call mailbox write v1\0".getBytes(StandardCharsets.UTF_8);

    private CallGate() {}

    public static boolean allows(Function0 gate) {
        return HttpTransport.allows(gate);
    }

    /**
     * A request for action on the mailbox; fields (a BrowserNative*Request builder, call-mailbox
     * variant) adds the action's own fields. The third argument is unused (callers pass null).
     */
    public static MailboxRequest buildRequest(CallMailboxHttpAction action, byte[] mailboxId, Object unused, Function1 fields) {
        Function1<JsonObjectBuilder, Unit> body = json -> {
            // The lowercased enum name, so SEND gives "send". Locale.ROOT keeps this from changing
            // in locales such as Turkish.
            JsonElementBuildersKt.put(json, "action", action.name().toLowerCase(Locale.ROOT));
            JsonElementBuildersKt.put(json, "channelId", Hex.encode(mailboxId));
            // Runs after the two common keys, so a fields builder that puts "action" or
            // "channelId" would replace them.
            fields.invoke(json);
            return Unit.INSTANCE;
        };
        return new MailboxRequest(action, JsonElementBuildersKt.buildJsonObject(body).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The write token is computed from WRITE_LABEL and writeKey. messageId, sealed and expiresAt
     * go to the builder unchanged.
     */
    public static MailboxRequest buildEnvelope(long expiresAt, byte[] mailboxId, byte[] writeKey, byte[] messageId, byte[] sealed) {
        return buildRequest(CallMailboxHttpAction.SEND, mailboxId, null,
                new BrowserNativeWriteTokenRequest(t6.l_2.y(WRITE_LABEL, writeKey), messageId, sealed, expiresAt, 1));
    }

    public static MailboxRequest ack(byte[] mailboxId, byte[] readToken, List<byte[]> messageIds) {
        ArrayList<String> ids = new ArrayList<>();
        // Ids are hex-encoded in list order. An empty list still builds an ACK that carries no
        // ids.
        for (byte[] id : messageIds) ids.add(Hex.encode(id));
        return buildRequest(CallMailboxHttpAction.ACK, mailboxId, null, new BrowserNativeMessageIdsRequest(1, ids, readToken));
    }

    /** The reply to request, or null where it is not what the action returns (a registration already over at now, a malformed message). */
    public static MailboxResponse parseResponse(MailboxRequest request, int status, byte[] payload, long now) {
        // Anything that isn't a JSON object, a missing key, a wrong type or bad base64 surfaces as
        // a RuntimeException and gives null.
        try {
            JsonObject reply = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(new String(payload, StandardCharsets.UTF_8)));
            switch (request.action) {
                case REGISTER: {
                    long until = JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(reply.get("registeredUntil")));
                    // A registration ending at or before now counts as failed, so until == now
                    // gives null.
                    return until > now ? new MailboxResponse(until, new ArrayList<>()) : null;
                }
                case READ: {
                    List<MailboxMessage> messages = new ArrayList<>();
                    for (JsonElement element : JsonElementKt.getJsonArray(reply.get("messages"))) {
                        JsonObject m = JsonElementKt.getJsonObject(element);
                        // One bad entry makes the whole READ reply null, not just that message.
                        // ciphertext uses the standard base64 alphabet, not the URL-safe one.
                        messages.add(new MailboxMessage(Hex.decodeExact(16, text(m, "messageId")),
                                Base64.getDecoder().decode(text(m, "ciphertext")),
                                JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(m.get("expiresAtMs")))));
                    }
                    return new MailboxResponse(null, messages);
                }
                default:
                    // SEND and ACK return nothing to read, so any JSON object counts as success.
                    return new MailboxResponse(null, new ArrayList<>());
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Numbers, booleans and JSON null are rejected, because the value must be a JSON string.
     */
    static String text(JsonObject object, String key) {
        JsonPrimitive value = JsonElementKt.getJsonPrimitive(object.get(key));
        if (!value.isString()) throw new IllegalArgumentException(key);
        return value.getContent();
    }
}
