/*
 * Posts JSON requests to one HTTPS rendezvous endpoint checked by the constructor, and turns each
 * reply into a success with a parsed body or a failure with a reason. execute lets one call run at
 * a time by claiming activeConnection, and close sets closed and cancels the call in that slot.
 * parse reads a reply by the request's action; retryAfter converts a 429's header to seconds.
 */
package app.browser;

import app.call.mailbox.CallMailboxClients;
import app.renbero.shared.online.BrowserRendezvousHttpFailure;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.DatesKt;
import response.ResponseBody;

public final class BrowserRendezvousHttpClient implements Closeable, AutoCloseable {
    public final URI endpoint;
    public final OkHttpClient httpClient;
    /** The wall clock, for a Retry-After given as a date. */
    public final Function0 supplier;
    /**
     * Once set it is never cleared, so after close every execute returns CANCELLED.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicReference<Call> activeConnection = new AtomicReference<Call>(null);

    public BrowserRendezvousHttpClient(String endpoint) {
        super();
        OkHttpClient.Builder builder = CallMailboxClients.newClientBuilder();
        OkHttpClient client = builder.build();
        OkHttpClient httpClient = client;
        this.httpClient = httpClient;
        this.supplier = CurrentTimeMillisReference.INSTANCE;
        URI uri;
        try {
            uri = new URI(endpoint);
        } catch (URISyntaxException e) {
            // sneakyThrow rethrows the URISyntaxException unchecked; writing throw lets the
            // compiler see that uri is assigned.
            throw sneakyThrow(e);
        }
        URI it = uri;
        boolean httpsScheme = kotlin.jvm.internal.Intrinsics.areEqual(it.getScheme(), "https");
        boolean valid = false;
        String host = it.getHost();
        // The scheme must be exactly https in lowercase, with a non-empty host and a raw path of
        // exactly /api/browser-rendezvous. User info, query and fragment must be absent, and the
        // port unset (-1) or 1 to 65535; a trailing slash is refused.
        if (httpsScheme && host != null && host.length() != 0 && it.getRawUserInfo() == null && kotlin.jvm.internal.Intrinsics.areEqual(it.getRawPath(), "/api/browser-rendezvous") && it.getRawQuery() == null && it.getRawFragment() == null && (it.getPort() == -1 || 1 <= it.getPort() && it.getPort() < 65536)) {
            valid = true;
        }
        if (!valid) {
            throw new IllegalArgumentException("invalid browser rendezvous endpoint");
        }
        this.endpoint = it;
    }

    public static boolean invokeSafely(Function0 block) {
        boolean it;
        try {
            // A null or non-Boolean result throws inside the try and so also gives false.
            it = (Boolean) block.invoke();
        }
        catch (Exception exception) {
            return false;
        }
        return it;
    }

    @Override
    public final void close() {
        // Setting the flag first means an execute that claims the slot later sees it at its second
        // check.
        this.closed.set(true);
        Call connection = this.activeConnection.getAndSet(null);
        if (connection != null) {
            connection.cancel();
        }
    }

    /**
     * Posts the request while [stillWanted] holds, one at a time; close() cancels it. A 2xx reply
     * gives the parsed body, 403 is DENIED, any other status HTTP (with Retry-After on 429).
     */
    public final RendezvousResult execute(PreparedRequest request, Function0 stillWanted) {
        if (this.closed.get()) {
            return new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
        }
        if (!invokeSafely(stillWanted)) {
            return new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
        }
        Call call = this.httpClient.newCall(new Request.Builder().url(this.endpoint.toString())
                .post(RequestBody.create(request.body, MediaType.get("application/json"))).build());
        // A second concurrent execute gets BUSY and its call is never run, leaving the first
        // untouched.
        if (!this.activeConnection.compareAndSet(null, call)) {
            return new RendezvousFailure(BrowserRendezvousHttpFailure.BUSY, null, null);
        }
        try {
            // This second check catches a close that ran before this call took the slot, since
            // that close found nothing to cancel.
            if (this.closed.get()) {
                return new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
            }
            try (Response response = call.execute()) {
                int status = response.code();
                if (status == 403) {
                    return new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, status, null);
                }
                if (status < 200 || status > 299) {
                    return new RendezvousFailure(BrowserRendezvousHttpFailure.HTTP, status, status == 429 ? retryAfter(response.header("Retry-After")) : null);
                }
                // A missing body is parsed as an empty string, which fails JSON parsing and ends
                // as BAD_RESPONSE.
                ResponseBody body = parse(request, response.body() == null ? "" : response.body().string());
                return body != null ? new RendezvousSuccess(body) : new RendezvousFailure(BrowserRendezvousHttpFailure.BAD_RESPONSE, status, null);
            }
        } catch (IOException e) {
            // An IOException after close or cancel is reported as CANCELLED; any other is NETWORK.
            return new RendezvousFailure(this.closed.get() || call.isCanceled() ? BrowserRendezvousHttpFailure.CANCELLED
                    : BrowserRendezvousHttpFailure.NETWORK, null, null);
        } finally {
            // Frees the slot only if it still holds this call, since close may already have
            // emptied it.
            this.activeConnection.compareAndSet(call, null);
        }
    }

    /** Seconds from a Retry-After header (a number or a date), or null. */
    final Integer retryAfter(String value) {
        if (value == null) return null;
        // One to nine digits always fit in an int, so "120" gives 120; ten digits or a minus sign
        // fall through to date parsing.
        if (value.trim().matches("[0-9]{1,9}")) return Integer.valueOf(value.trim());
        Date date = DatesKt.toHttpDateOrNull(value);
        if (date == null) return null;
        // Rounds the gap up to whole seconds and never below zero. A date 1500 ms ahead gives
        // (1500 + 999) / 1000 = 2; one 5000 ms past gives -4, which is clamped to 0.
        return (int) Math.max(0L, (date.getTime() - ((Number) this.supplier.invoke()).longValue() + 999L) / 1000L);
    }

    /** The reply for the request's action, or null when it is not what that action returns. */
    static ResponseBody parse(PreparedRequest request, String text) {
        try {
            JsonObject reply = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text));
            switch (request.action) {
                case REGISTER:
                    // A missing or non-numeric registeredUntil throws, which the catch turns into
                    // null.
                    return new ResponseBody(JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(reply.get("registeredUntil"))), new ArrayList<>());
                case READ: {
                    List<InboxMessage> messages = new ArrayList<>();
                    // Each message needs messageId, Base64 ciphertext and a numeric expiresAtMs;
                    // one bad entry discards the whole reply.
                    for (JsonElement element : JsonElementKt.getJsonArray(reply.get("messages"))) {
                        JsonObject m = JsonElementKt.getJsonObject(element);
                        messages.add(new InboxMessage(JsonElementKt.getJsonPrimitive(m.get("messageId")).getContent(),
                                Base64.getDecoder().decode(JsonElementKt.getJsonPrimitive(m.get("ciphertext")).getContent()),
                                JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(m.get("expiresAtMs")))));
                    }
                    return new ResponseBody(null, messages);
                }
                default:
                    return new ResponseBody(null, new ArrayList<>());
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        return "BrowserRendezvousHttpClient(<redacted>)";
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
