package app.call.mailbox;

import app.renbero.internal.ByteToStringMapper;
import app.renbero.shared.call.CallMailboxHttpAction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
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
    static final byte[] WRITE_LABEL = "RenbeRo call mailbox write v1\0".getBytes(StandardCharsets.UTF_8);

    private CallGate() {}

    public static String encode(byte[] value) {
        return t6.l_2.x(value, new ByteToStringMapper(13));
    }

    static byte[] decode(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-f]*")) throw new IllegalArgumentException("hex");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static boolean allows(Function0 gate) {
        return HttpTransport.allows(gate);
    }

    /** A request for action on the mailbox; fields adds the action's own fields. The third argument is unused (callers pass null). */
    public static MailboxRequest buildRequest(CallMailboxHttpAction action, byte[] mailboxId, Object unused, Function1 fields) {
        Map<String, JsonElement> json = new LinkedHashMap<>();
        json.put("action", JsonElementKt.JsonPrimitive(action.name().toLowerCase(Locale.ROOT)));
        json.put("channelId", JsonElementKt.JsonPrimitive(encode(mailboxId)));
        fields.invoke(json);
        return new MailboxRequest(action, new JsonObject(json).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Register's fields: the read token and the hash of the write token. */
    public static Function1 tokenHash(byte[] readToken, byte[] writeTokenHash) {
        return json -> {
            put(json, "readToken", encode(readToken));
            put(json, "writeTokenHash", encode(writeTokenHash));
            return Unit.INSTANCE;
        };
    }

    public static Function1 readToken(byte[] readToken) {
        return json -> put(json, "readToken", encode(readToken));
    }

    public static MailboxRequest buildEnvelope(long expiresAt, byte[] mailboxId, byte[] writeKey, byte[] messageId, byte[] sealed) {
        return buildRequest(CallMailboxHttpAction.SEND, mailboxId, null, json -> {
            put(json, "writeToken", encode(t6.l_2.y(WRITE_LABEL, writeKey)));
            put(json, "messageId", encode(messageId));
            put(json, "ciphertext", Base64.getEncoder().encodeToString(sealed));
            ((Map) json).put("expiresAtMs", JsonElementKt.JsonPrimitive(expiresAt));
            return Unit.INSTANCE;
        });
    }

    public static MailboxRequest ack(byte[] mailboxId, byte[] readToken, List<byte[]> messageIds) {
        return buildRequest(CallMailboxHttpAction.ACK, mailboxId, null, json -> {
            put(json, "readToken", encode(readToken));
            List<JsonElement> ids = new ArrayList<>();
            for (byte[] id : messageIds) ids.add(JsonElementKt.JsonPrimitive(encode(id)));
            ((Map) json).put("messageIds", new JsonArray(ids));
            return Unit.INSTANCE;
        });
    }

    static Unit put(Object json, String key, String value) {
        ((Map) json).put(key, JsonElementKt.JsonPrimitive(value));
        return Unit.INSTANCE;
    }

    /** The reply to request, or null where it is not what the action returns (a registration already over at now, a malformed message). */
    public static MailboxResponse parseResponse(MailboxRequest request, int status, byte[] payload, long now) {
        try {
            JsonObject reply = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(new String(payload, StandardCharsets.UTF_8)));
            switch (request.action) {
                case REGISTER: {
                    long until = JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(reply.get("registeredUntil")));
                    return until > now ? new MailboxResponse(until, new ArrayList<>()) : null;
                }
                case READ: {
                    List<MailboxMessage> messages = new ArrayList<>();
                    for (JsonElement element : JsonElementKt.getJsonArray(reply.get("messages"))) {
                        JsonObject m = JsonElementKt.getJsonObject(element);
                        byte[] id = decode(text(m, "messageId"));
                        if (id.length != 16) return null;
                        messages.add(new MailboxMessage(id, Base64.getDecoder().decode(text(m, "ciphertext")),
                                JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(m.get("expiresAtMs")))));
                    }
                    return new MailboxResponse(null, messages);
                }
                default:
                    return new MailboxResponse(null, new ArrayList<>());
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(JsonObject object, String key) {
        JsonPrimitive value = JsonElementKt.getJsonPrimitive(object.get(key));
        if (!value.isString()) throw new IllegalArgumentException(key);
        return value.getContent();
    }
}
