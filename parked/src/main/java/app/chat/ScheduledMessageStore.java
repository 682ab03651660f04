/*
 * Holds up to 512 scheduled outgoing chat messages keyed by message id, loaded from a
 * SecureBlobStore when constructed and rewritten in full on every add or remove. add and remove
 * work on a copy of items, persist it through save, and only after a successful write replace the
 * contents of items and raise the version counter by one. The counter therefore moves only when
 * storage has changed. validate checks timing and text and lower-cases ids before anything is
 * stored, and getAll returns a sorted list under the same lock as the mutators.
 */
package app.chat;

import W6.G_2;
import app.browser.LambdaDispatcher;
import app.sorting.ChainedComparator;
import app.renbero.dedup.SecureBlobStore;
import app.text.LineLambda;

import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ScheduledMessageStore {
    public final SecureBlobStore storage;
    /**
     * Refilled in place rather than reassigned, and changed only inside the synchronized methods.
     */
    public final LinkedHashMap items;
    public final G_2 mutableVersion;
    public final W6.r_2 version;
    public static final Q6.k_2 messageIdValidator = new Q6.k_2("");
    public static final Q6.k_2 peerIdValidator = new Q6.k_2("");
    public static final Base64.Encoder urlEncoder = Base64.getUrlEncoder().withoutPadding();
    public static final Base64.Decoder urlDecoder = Base64.getUrlDecoder();

    public ScheduledMessageStore(SecureBlobStore storage) {
        this.storage = storage;
        P6.i parsed = P6.l_2.e(Q6.l_2.L(storage.read()), new LambdaDispatcher(this, 9));
        // At most 512 messages, one per message id.
        Iterable loaded = P6.l_2.h(P6.l_2.f(new P6.c_2(parsed, MessageIdHexProperty.property, 0), 512));
        LinkedHashMap byId = new LinkedHashMap();
        for (Object element : loaded) {
            byId.put(((ScheduledConversationMessage) element).messageIdHex, element);
        }
        this.items = byId;
        // Starts at 0 on each construction; it counts successful changes, not stored messages.
        this.mutableVersion = W6.w.b(0L);
        this.version = new W6.r_2(this.mutableVersion);
    }

    public static ScheduledConversationMessage validate(ScheduledConversationMessage item) {
        // sendAtMs must be strictly after createdAtMs and at most 2592000000 ms (30 days) later:
        // created 1000 with send 1000 fails, and send 1001 passes.
        if (item.createdAtMs < 0 || item.sendAtMs <= item.createdAtMs || item.sendAtMs - item.createdAtMs > 2592000000L) {
            throw new IllegalArgumentException("invalid scheduled message time");
        }
        String text = item.text;
        byte[] maxBytes = Q6.s_2.h(text);
        // The Q6.s_2.h byte array must hold 1 to 4096 bytes, so the limit is on byte length, not
        // characters, and turning it back with Q6.s_2.f must give the same text.
        if (maxBytes.length == 0 || maxBytes.length > 4096 || !Q6.s_2.f(0, maxBytes.length, maxBytes).equals(text) || Q6.l_2.w(text, '\0')) {
            throw new IllegalArgumentException("invalid scheduled message text");
        }
        // Returns a new message with lower-cased ids, and a bad id throws from normalizeId;
        // timestamps and text are passed through unchanged.
        return new ScheduledConversationMessage(normalizeId(item.messageIdHex, messageIdValidator), normalizeId(item.peerHex, peerIdValidator), item.createdAtMs, item.sendAtMs, item.text);
    }

    public static String normalizeId(String id, Q6.k_2 validator) {
        String lowered = id.toLowerCase(Locale.ROOT);
        if (validator.b(lowered)) {
            return lowered;
        }
        throw new IllegalArgumentException("invalid scheduled message identifier");
    }

    public final W6.r_2 getVersion() {
        return this.version;
    }

    public final boolean save(Collection values) {
        try {
            Iterable sortable = values;
            SortComparator selector = new SortComparator(7);
            // A failure only returns false; updating items and version after a true result is left
            // to the caller.
            this.storage.write(t6.m_2.H(t6.m_2.T(sortable, new ChainedComparator(selector, 15)), "\n", null, values.isEmpty() ? "" : "\n", new LineLambda(14), 26));
            return true;
        } catch (RuntimeException unused) {
            return false;
        }
    }

    public final synchronized boolean remove(String messageIdHex) {
        LinkedHashMap linked;
        String normalized = normalizeId(messageIdHex, messageIdValidator);
        LinkedHashMap current = this.items;
        if (!current.containsKey(normalized)) {
            // Removing an id that is not stored counts as success and writes nothing, but an
            // invalid id still throws.
            return true;
        }
        linked = new LinkedHashMap(current);
        linked.remove(normalized);
        Collection values = linked.values();
        if (!save(values)) {
            return false;
        }
        this.items.clear();
        this.items.putAll(linked);
        G_2 counter = this.mutableVersion;
        counter.i(null, ((Number) counter.getValue()).longValue() + 1L);
        return true;
    }

    public final synchronized boolean add(ScheduledConversationMessage item) {
        LinkedHashMap linked;
        ScheduledConversationMessage sanitized = validate(item);
        ScheduledConversationMessage existing = (ScheduledConversationMessage) this.items.get(sanitized.messageIdHex);
        if (existing != null) {
            // Re-adding an identical message succeeds without writing, while a different message
            // under the same id returns false.
            return existing.equals(sanitized);
        }
        // This cap matches the 512-message limit applied when loading.
        if (this.items.size() >= 512) {
            return false;
        }
        linked = new LinkedHashMap(this.items);
        linked.put(sanitized.messageIdHex, sanitized);
        Collection values = linked.values();
        if (!save(values)) {
            return false;
        }
        this.items.clear();
        this.items.putAll(linked);
        G_2 counter = this.mutableVersion;
        counter.i(null, ((Number) counter.getValue()).longValue() + 1L);
        return true;
    }

    public final synchronized List getAll() {
        Collection values = this.items.values();
        Iterable sortable = values;
        SortComparator selector = new SortComparator(8);
        return t6.m_2.T(sortable, new ChainedComparator(selector, 16));
    }
}
