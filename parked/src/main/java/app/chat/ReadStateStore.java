/*
 * Keeps a read marker per conversation, made of a read time and an optional last-read message id,
 * loaded from a SecureBlobStore at construction and rewritten in full on each change. The
 * constructor parses stored lines into a map held by mutableState and exposed through state.
 * putState builds a new map, writes every entry to storage, and only then hands the map to
 * mutableState, so the stored blob and the in-memory map move together. markRead stamps the
 * current time onto a conversation, and countUpdated checks caller-supplied item lists against the
 * stored markers to count conversations with unread items.
 */
package app.chat;

import W6.G_2;
import app.chat.action.ChatWireCodec;
import app.chat.action.ConversationReadState;
import app.renbero.dedup.SecureBlobStore;
import app.text.LineLambda;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ReadStateStore {
    public final SecureBlobStore storage;
    public final G_2 mutableState;
    public final W6.r_2 state;
    /**
     * Conversation ids must be "public" or pass this check after lower-casing, both when loading
     * and in normalizeConversationId.
     */
    public static final Q6.k_2 conversationIdValidator = new Q6.k_2("");
    public static final Q6.k_2 messageIdValidator = new Q6.k_2("");

    public ReadStateStore(SecureBlobStore storage) {
        this.storage = storage;
        LinkedHashMap entries = new LinkedHashMap();
        Map loaded = entries;
        P6.h_2 lines = new P6.h_2(P6.l_2.b(Q6.l_2.L(storage.read()), new LineLambda(12)));
        // A malformed line or more than 4096 entries leaves the state empty.
        while (lines.hasNext()) {
            List parts = Q6.l_2.T((String) lines.next(), new char[]{}, 0, 6);
            if (parts.size() == 4 && I6.m_2.a(parts.get(0), "")) {
                // Ids are lower-cased before validation, so stored entries that differ only in
                // case share one key and the later line wins.
                String conversationId = ((String) parts.get(1)).toLowerCase(Locale.ROOT);
                if (conversationId.equals("public") || conversationIdValidator.b(conversationId)) {
                    Long readAt = Q6.s_2.t((String) parts.get(2));
                    if (readAt != null && readAt.longValue() >= 0L) {
                        long readAtMs = readAt;
                        Object lastRead = parts.get(3);
                        // A "-" in the last field stores a null message id: the conversation keeps
                        // a read time but no last-read message.
                        if (I6.m_2.a((String) lastRead, "-")) {
                            lastRead = null;
                        }
                        String messageIdHex = lastRead == null ? null : ((String) lastRead).toLowerCase(Locale.ROOT);
                        if (messageIdHex == null || messageIdValidator.b(messageIdHex)) {
                            loaded.put(conversationId, new ConversationReadState(readAtMs, messageIdHex));
                            // The size is checked after the put, and a repeated id replaces its
                            // entry instead of adding one, so the limit counts distinct
                            // conversations; the 4097th distinct id triggers the fallback below.
                            if (entries.size() <= 4096) {
                                continue;
                            }
                        }
                    }
                }
            }
            loaded = t6.u_2.c;
            break;
        }
        this.mutableState = W6.w.b(loaded);
        this.state = new W6.r_2(this.mutableState);
    }

    public static void markRead(ReadStateStore store, final String conversationIdValue, final ArrayList latestItems) {
        // The time is taken before locking, so it reflects when the call started rather than when
        // the lock was acquired.
        final long now = System.currentTimeMillis();
        synchronized (store) {
            // An invalid id throws IllegalArgumentException before any write; putState's boolean
            // is dropped, so a failed storage write leaves the previous marker in place.
            store.putState(normalizeConversationId(conversationIdValue), ChatWireCodec.readStateAt(now, latestItems));
        }
    }

    public static String normalizeConversationId(String conversationId) {
        // Example: "PUBLIC" lowers to "public" and is accepted without the validator; any other id
        // must pass conversationIdValidator.
        String lowered = conversationId.toLowerCase(Locale.ROOT);
        if (lowered.equals("public") || conversationIdValidator.b(lowered)) {
            return lowered;
        }
        throw new IllegalArgumentException("invalid conversation id".toString());
    }

    public final boolean putState(String conversationId, final ConversationReadState state) {
        final G_2 mutableState = this.mutableState;
        // When the I6.m_2.a check between the stored and the new state passes, the method returns
        // true without rewriting storage.
        if (I6.m_2.a((ConversationReadState) ((Map) mutableState.getValue()).get(conversationId), state)) {
            return true;
        }
        Map current = (Map) mutableState.getValue();
        Map updated;
        if (current.isEmpty()) {
            updated = Collections.singletonMap(conversationId, state);
        } else {
            LinkedHashMap copy = new LinkedHashMap(current);
            copy.put(conversationId, state);
            updated = copy;
        }
        try {
            // The whole map is rewritten with entries ordered by SortComparator(5); mutableState
            // is set only after the write, so a RuntimeException from storage returns false with
            // the old map still current.
            this.storage.write(t6.m_2.H(t6.m_2.T((Iterable) updated.entrySet(), new SortComparator(5)), "\n", null, updated.isEmpty() ? "" : "\n", new LineLambda(13), 26));
            mutableState.i(null, updated);
            return true;
        } catch (RuntimeException unused) {
            return false;
        }
    }

    public final W6.r_2 getState() {
        return this.state;
    }

    public final int countUpdated(LinkedHashMap itemsByConversation) {
        // Keys are normalized first, so an invalid id throws before anything is counted, and keys
        // differing only in case merge into one, the later value winning.
        LinkedHashMap canonicalItems = new LinkedHashMap(t6.y_2.e(itemsByConversation.size()));
        for (Map.Entry entry : (Set<Map.Entry>) itemsByConversation.entrySet()) {
            canonicalItems.put(normalizeConversationId((String) entry.getKey()), entry.getValue());
        }
        Map read = (Map) this.mutableState.getValue();
        if (canonicalItems.isEmpty()) {
            return 0;
        }
        int updated = 0;
        for (Map.Entry entry : (Set<Map.Entry>) canonicalItems.entrySet()) {
            String id = (String) entry.getKey();
            List items = (List) entry.getValue();
            ConversationReadState state = (ConversationReadState) read.get(id);
            // A conversation with no stored marker is checked against a default
            // ConversationReadState.
            if (state == null) {
                state = new ConversationReadState();
            }
            // Counts conversations, not items: if A has three unread items and B has none, the
            // result is 1.
            if (ChatWireCodec.countUnreadSince(items, state) > 0) {
                updated++;
            }
        }
        return updated;
    }
}
