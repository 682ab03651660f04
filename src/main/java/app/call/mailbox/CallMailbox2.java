/*
 * Decides whether incoming call signalling messages are admitted, and keeps that record in
 * storage. The constructor derives a scope string from the context bytes and loads earlier state
 * through the loader. admit and markTerminal each drop expired entries with pruned, check against
 * the result, build new maps and hand them to persist, which writes JSON through store and only
 * then replaces state. seen maps header ids to expiry times so duplicates are refused; terminal
 * maps call ids to deadlines so signals for calls that were hung up, declined or busy are refused.
 * Once loading or storing throws, both entry points answer STORAGE_UNAVAILABLE.
 */
package app.call.mailbox;

import P5.V7_2;

import app.renbero.internal.ByteToStringMapper;
import app.renbero.shared.call.CallMailboxAdmissionResult;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CallMailbox2 {
    /**
     * Receives the whole serialized state as one JSON string on each successful change; an
     * exception from it marks the mailbox unavailable.
     */
    public final Function1 store;
    /**
     * Written into every stored document and compared on load, so a document saved under another
     * context or role pair is rejected.
     */
    public final String scope;
    /**
     * Set false when loading or storing throws, and no method here sets it back to true.
     */
    public boolean available;
    /**
     * Last state known to be stored; replaced only by the constructor's load or after store
     * returns in persist.
     */
    public MailboxState state;

    public CallMailbox2(CallMailboxContext context, Function0 loader, Function1 store) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");

        this.store = store;

        byte[] ctx = context.getContext();

        // The two role strings and the context id come from t6.l_2.x over t6.l_2.l with byte
        // ranges 16–80, 80–144 and 0–16 of the context bytes.
        String roleA = t6.l_2.x(t6.l_2.l(16, 80, ctx), new ByteToStringMapper(11));

        String roleB = t6.l_2.x(t6.l_2.l(80, 144, ctx), new ByteToStringMapper(11));

        String contextId = t6.l_2.x(t6.l_2.l(0, 16, ctx), new ByteToStringMapper(11));

        // The two role keys are put in a fixed order before forming the scope.
        Comparable orderedFirst = kotlin.comparisons.ComparisonsKt.minOf(roleA, roleB);
        Comparable orderedSecond = kotlin.comparisons.ComparisonsKt.maxOf(roleA, roleB);

        // With the min/max ordering, swapping the two roles yields the same scope.
        this.scope = contextId + orderedFirst + orderedSecond;

        this.available = true;

        this.state = new MailboxState(0L, kotlin.collections.MapsKt.emptyMap(), kotlin.collections.MapsKt.emptyMap());

        // Any exception from the loader or from decodeState, including a scope or version
        // mismatch, ends here: state stays empty with clock 0, but every admission is refused.
        try {
            String json = (String) loader.invoke();
            if (json != null) {
                this.state = decodeState(json);
            }
        } catch (Exception ignore) {
            this.available = false;
        }
    }

    /**
     * Writes a map of string keys to numeric values as a JSON array of [key, value] pairs, sorted
     * by key with EntryComparator kind 0 so the output does not depend on map iteration order:
     * {"b": 2, "a": 1} becomes [["a",1],["b",2]]. A null key is written as JSON null.
     */
    public static final JsonArray encodeMap(Map map) {
        ArrayList jsonEntries = new ArrayList<>();
        int size = map.size();
        List pairs = kotlin.collections.CollectionsKt.emptyList();
        if (size != 0) {
            Iterator iterator = map.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (!iterator.hasNext()) {
                    pairs = V7_2.g(new Pair(entry.getKey(), entry.getValue()));
                } else {
                    ArrayList allPairs = new ArrayList<>(map.size());
                    allPairs.add(new Pair(entry.getKey(), entry.getValue()));
                    do {
                        Map.Entry next = (Map.Entry) iterator.next();
                        allPairs.add(new Pair(next.getKey(), next.getValue()));
                    } while (iterator.hasNext());
                    pairs = allPairs;
                }
            }
        }

        for (Pair pair : (List<Pair>) CollectionsKt.sortedWith(pairs, new EntryComparator(0))) {
            String key = (String) pair.getFirst();
            long value = ((Number) pair.getSecond()).longValue();

            ArrayList list = new ArrayList<>();
            JsonPrimitive keyElement;
            if (key == null) {
                keyElement = JsonNull.INSTANCE;
            } else {
                keyElement = JsonElementKt.JsonPrimitive(key);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyElement, "element");
            list.add(keyElement);
            list.add(JsonElementKt.JsonPrimitive(Long.valueOf(value)));

            jsonEntries.add(new JsonArray(list));
        }

        return new JsonArray(jsonEntries);
    }

    /**
     * Reads a bare JSON number from 0 to 9007199254740991. A quoted "42" is refused even though it
     * holds digits, as are content toLongOrNull cannot parse, such as 1.5, and -1; each failure is
     * an IllegalArgumentException.
     */
    public static final long readLong(JsonElement element) {
        JsonPrimitive p = JsonElementKt.getJsonPrimitive(element);

        if (!(!p.isString())) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }

        Number n = null;

        n = StringsKt.toLongOrNull(p.getContent());

        if (n == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }

        long v = n.longValue();

        if (0L <= v && v < 9007199254740992L) {
            return n.longValue();
        }

        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Reads the array under key into an insertion-ordered map from id to expiry. It allows at most
     * 512 entries, which is as many as admit and markTerminal let a map grow to. Each entry must
     * be a two-element array: a quoted 32-character id, with each character checked by Q6.l_2.w
     * against 0-9 and a-f, and a value that passes readLong. A repeated id fails instead of
     * overwriting.
     */
    public static final LinkedHashMap readEntries(JsonObject obj, CallMailbox2 mailbox, String key) {
        List entries = JsonElementKt.getJsonArray((JsonElement) MapsKt.getValue(obj, key));

        int n = entries.size();
        mailbox.getClass();

        if (!(n <= 512)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }

        LinkedHashMap out = new LinkedHashMap();

        for (Object o : entries) {
            JsonElement entryElement = (JsonElement) o;

            List arr = JsonElementKt.getJsonArray(entryElement);

            if (arr.size() != 2) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            JsonPrimitive idPrimitive = JsonElementKt.getJsonPrimitive((JsonElement) arr.get(0));

            if (!idPrimitive.isString()) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            String id = idPrimitive.getContent();

            String hex = "0123456789abcdef";

            boolean ok = true;

            if (id.length() != 32) {
                ok = false;
            } else {
                for (int i = 0; i < id.length(); i++) {
                    if (!Q6.l_2.w(hex, id.charAt(i))) {
                        ok = false;
                        break;
                    }
                }
            }

            if (!ok) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            if (out.containsKey(id)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            out.put(
                    id,
                    readLong((JsonElement) arr.get(1))
            );
        }

        return out;
    }

    /**
     * Checks run in a fixed order and the result names the first that failed. The order is
     * availability, the allowed gate, clock rollback, the timing window, signal parsing, duplicate
     * header, an earlier terminal signal, capacity, and the gate again. Only after all of them is
     * new state written.
     */
    public final CallMailboxAdmissionResult admit(
            CallMailboxMessage message,
            long clientBoottimeMillis,
            Function0 allowed
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");

        if (!this.available) {
            return CallMailboxAdmissionResult.STORAGE_UNAVAILABLE;
        }

        if (!CallGate.allows(allowed)) {
            return CallMailboxAdmissionResult.DENIED;
        }

        // The pruned state drives every later check but is stored only when this call reaches
        // persist.
        MailboxState pruned = pruned(clientBoottimeMillis);
        if (pruned == null) {
            return CallMailboxAdmissionResult.CLOCK_ROLLBACK;
        }

        long receivedAt = message.receivedAt;
        long sentAt = message.sentAt;

        // The message passes only if receivedAt is later than the caller's clock, and sentAt is no
        // negative number and at most 5000 ms past that clock. receivedAt must also be after
        // sentAt, at most 90000 ms after it, and no larger than 9007199254740991. With clock 1000,
        // sentAt 2000 and receivedAt 50000 it passes; sentAt 0 with receivedAt 95000 gives
        // EXPIRED.
        if (!(receivedAt > clientBoottimeMillis)
                || !(sentAt <= clientBoottimeMillis + 5000)
                || sentAt < 0L
                || receivedAt > 9007199254740991L
                || receivedAt <= sentAt
                || receivedAt - sentAt > 90000L) {

            return CallMailboxAdmissionResult.EXPIRED;
        }

        CallSignal signal = CallProtocol.parseSignal(message.getBody());
        if (signal == null) {
            return CallMailboxAdmissionResult.DENIED;
        }

        // The header bytes give the duplicate key and the call id inside the parsed body gives the
        // terminal key. Messages with different headers about one call therefore share one
        // terminal entry.
        String headerId = t6.l_2.x(
                Arrays.copyOf(
                        message.header,
                        message.header.length
                ),
                new ByteToStringMapper(11)
        );

        byte[] callIdBytes = signal.getCallId().bytes;
        String bodyCallId = t6.l_2.x(
                Arrays.copyOf(
                        callIdBytes,
                        callIdBytes.length
                ),
                new ByteToStringMapper(11)
        );

        Map seen = pruned.seen;

        if (seen.containsKey(headerId)) {
            return CallMailboxAdmissionResult.DUPLICATE;
        }

        boolean terminal =
                (signal instanceof CallHangupSignal)
                        || (signal instanceof CallDeclineSignal)
                        || (signal instanceof CallBusySignal);

        Map terminalMap = pruned.terminal;

        // Terminal signals skip this check, so a further hangup for an ended call is still
        // admitted and may extend its deadline.
        if (!terminal && terminalMap.containsKey(bodyCallId)) {
            return CallMailboxAdmissionResult.TERMINAL;
        }

        // Since && binds tighter than ||, this is CAPACITY when seen already holds 512 ids. It is
        // also CAPACITY when a terminal signal would add a new call id to a terminal map already
        // holding 512 ids.
        if (seen.size() >= 512
                || terminal
                && !terminalMap.containsKey(bodyCallId)
                && terminalMap.size() >= 512) {

            return CallMailboxAdmissionResult.CAPACITY;
        }

        if (!CallGate.allows(allowed)) {
            return CallMailboxAdmissionResult.DENIED;
        }

        // For receivedAt 50000 the header id expires at 55000. Once the clock reaches that, pruned
        // drops it and the same header id passes the duplicate check again.
        Long expiration = Math.min(9007199254740991L, receivedAt + 5000);

        Map nextSeen;
        // State maps are never changed in place and may be immutable singleton maps, so a new map
        // is always built: a singleton when empty, otherwise a copy plus the new entry.
        if (seen.isEmpty()) {
            nextSeen = Collections.singletonMap(headerId, expiration);
        } else {
            nextSeen = new LinkedHashMap(seen);
            nextSeen.put(headerId, expiration);
        }

        Map nextTerminal;

        if (!terminal) {
            nextTerminal = terminalMap;
        } else {
            Long current = (Long) terminalMap.get(bodyCallId);
            // An existing longer deadline is never shortened: with clock 1000 and a stored
            // deadline 200000 it stays 200000, while a stored 50000 becomes 101000.
            Long deadline = Math.max(
                    current == null ? 0L : current.longValue(),
                    clientBoottimeMillis + 100000
            );

            if (terminalMap.isEmpty()) {
                nextTerminal = Collections.singletonMap(bodyCallId, deadline);
            } else {
                nextTerminal = new LinkedHashMap(terminalMap);
                nextTerminal.put(bodyCallId, deadline);
            }
        }

        // Flag 1 leaves bit 2 clear, so copy$default keeps nextSeen as given along with the pruned
        // clock.
        if (!persist(MailboxState.copy$default(pruned, nextSeen, nextTerminal, 1))) {
            return CallMailboxAdmissionResult.STORAGE_UNAVAILABLE;
        }

        // The entry is already stored here, so a DENIED does not undo it. While its seen entry
        // lasts, a resend with the same header id meets the duplicate check.
        return CallGate.allows(allowed)
                ? CallMailboxAdmissionResult.ACCEPTED
                : CallMailboxAdmissionResult.DENIED;
    }

    /**
     * Writes version 1, scope, clock, seen and terminal, in that order and exactly the key set
     * decodeState requires. Any exception from encoding or store leaves state unchanged, sets
     * available to false and returns false.
     */
    public final boolean persist(MailboxState next) {
        try {
            Function1 target = this.store;
            LinkedHashMap<String, JsonElement> builder = new LinkedHashMap<>();

            builder.put("version", JsonElementKt.JsonPrimitive(1));

            builder.put("scope", JsonElementKt.JsonPrimitive(this.scope));

            builder.put("clock", JsonElementKt.JsonPrimitive(next.clock));

            builder.put("seen", encodeMap(next.seen));

            builder.put("terminal", encodeMap(next.terminal));

            target.invoke(new JsonObject(builder).toString());

            this.state = next;

            return true;
        } catch (Exception ignore) {
            this.available = false;
            return false;
        }
    }

    // Drops expired entries; a clock more than five seconds behind the stored one is rejected.
    public final MailboxState pruned(long nowMs) {
        // A nowMs outside 0 to 9007199254640991 is reported as a clock rollback.
        if (!(0L <= nowMs && nowMs < 9007199254640992L)) {
            return null;
        } else if (nowMs < this.state.clock - 5000) {
            return null;
        } else {
            // The clock never moves back; in the 7000 case the state keeps 10000 and expiry is
            // judged against it.
            long clock = Math.max(nowMs, this.state.clock);
            Map seen = this.state.seen;
            Map terminal = this.state.terminal;

            LinkedHashMap seenPruned = new LinkedHashMap();
            Iterator iterator = seen.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // An entry survives only while its expiry is strictly later than the clock; one
                // expiring exactly at the clock is dropped.
                if (((Number) entry.getValue()).longValue() > clock) {
                    seenPruned.put(entry.getKey(), entry.getValue());
                }
            }

            LinkedHashMap terminalPruned = new LinkedHashMap();
            Iterator iterator2 = terminal.entrySet().iterator();

            while (iterator2.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator2.next();
                if (((Number) entry.getValue()).longValue() > clock) {
                    terminalPruned.put(entry.getKey(), entry.getValue());
                }
            }

            return new MailboxState(clock, seenPruned, terminalPruned);
        }
    }

    /**
     * The text must be 1 to 131072 characters and parse to a JSON object with exactly the five
     * keys persist writes. version must be the number 1 and scope a quoted string equal to this
     * mailbox's scope. Any other shape throws, and the constructor turns that into an unavailable
     * mailbox.
     */
    public final MailboxState decodeState(String json) {
        int n = json.length();
        if (1 <= n && n < 131073) {
            JsonObject obj = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json));

            Set expectedKeys = SetsKt.setOf(new String[]{
                    "version",
                    "scope",
                    "clock",
                    "seen",
                    "terminal"
            });

            Set actualKeys = obj.keySet();

            if (!kotlin.jvm.internal.Intrinsics.areEqual(actualKeys, expectedKeys)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            long version = readLong(
                    (JsonElement) MapsKt.getValue(obj, "version")
            );
            if (version != 1) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            JsonPrimitive scopePrimitive = JsonElementKt.getJsonPrimitive(
                    (JsonElement) MapsKt.getValue(obj, "scope")
            );

            if (!(scopePrimitive.isString() && kotlin.jvm.internal.Intrinsics.areEqual(scopePrimitive.getContent(), this.scope))) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            return new MailboxState(
                    readLong((JsonElement) MapsKt.getValue(obj, "clock")),
                    (Map) readEntries(obj, this, "seen"),
                    (Map) readEntries(obj, this, "terminal")
            );
        }

        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Follows admit's terminal branch without a message: availability, clock rollback, capacity,
     * then the deadline max(existing, nowMs + 100000). It skips the gate, timing and duplicate
     * checks and returns ACCEPTED also when the call was already listed.
     */
    public final CallMailboxAdmissionResult markTerminal(CallId callId, long nowMs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");

        if (!this.available) {
            return CallMailboxAdmissionResult.STORAGE_UNAVAILABLE;
        }

        MailboxState pruned = pruned(nowMs);
        if (pruned == null) {
            return CallMailboxAdmissionResult.CLOCK_ROLLBACK;
        }

        String key = t6.l_2.x(
                Arrays.copyOf(
                        callId.bytes,
                        callId.bytes.length
                ),
                new ByteToStringMapper(11)
        );

        Map terminal = pruned.terminal;

        if (!terminal.containsKey(key) && terminal.size() >= 512) {
            return CallMailboxAdmissionResult.CAPACITY;
        }

        Long current = (Long) terminal.get(key);
        Long deadline = Math.max(
                current == null ? 0L : current.longValue(),
                nowMs + 100000
        );

        Map nextTerminal;
        if (terminal.isEmpty()) {
            nextTerminal = Collections.singletonMap(key, deadline);
        } else {
            nextTerminal = new LinkedHashMap(terminal);
            nextTerminal.put(key, deadline);
        }

        // Flag 3 sets bit 2, so copy$default ignores the null and keeps the pruned seen map.
        if (!persist(MailboxState.copy$default(pruned, null, nextTerminal, 3))) {
            return CallMailboxAdmissionResult.STORAGE_UNAVAILABLE;
        }

        return CallMailboxAdmissionResult.ACCEPTED;
    }

    @Override
    public final String toString() {
        return "CallMailboxAdmission(<redacted>)";
    }
}
