/*
 * Keeps chat settings per peer in a Snapshot parsed from a SecureBlobStore at construction: pinned
 * peers, bookmarked message ids, one unread anchor per peer, and text tags. Each setter normalizes
 * ids, builds a new Snapshot from the current one and passes it to save. save serializes the whole
 * snapshot, writes it, and only then updates mutableState and the separate pinned holder. Loading
 * accepts both "v2|kind|peer|..." lines and an older two-field pin line, but serialize writes only
 * v2 lines, so the first save converts older data.
 */
package app.chat;

import P5.E7_2;
import P5.V7_2;
import W6.G_2;
import app.renbero.dedup.SecureBlobStore;
import app.text.LineLambda;

import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class PeerStateStore {
    public final SecureBlobStore storage;
    public final G_2 mutableState;
    public final W6.r_2 state;
    /**
     * Holds only the pinned peer set, kept in step with mutableState by the constructor and by
     * save.
     */
    public final G_2 pinned;
    /**
     * Peer ids are exactly 16 lowercase hex characters; input is lower-cased before matching, so
     * uppercase ids are accepted.
     */
    public static final kotlin.text.Regex peerIdValidator = new kotlin.text.Regex("[0-9a-f]{16}");
    /**
     * Message ids are 16 or 32 lowercase hex characters.
     */
    public static final kotlin.text.Regex messageIdValidator = new kotlin.text.Regex("[0-9a-f]{16}|[0-9a-f]{32}");

    public PeerStateStore(SecureBlobStore storage) {
        this.storage = storage;
        // Sorted sets and maps give a fixed key order and merge repeated lines for the same peer
        // or id.
        TreeSet pins = new TreeSet();
        TreeMap marks = new TreeMap();
        TreeMap unread = new TreeMap();
        TreeMap tags = new TreeMap();
        P6.h_2 lines = new P6.h_2(kotlin.sequences.SequencesKt.filter(Q6.l_2.L(storage.read()), new LineLambda(11)));
        Snapshot loaded;
        // Any malformed line discards everything read so far.
        while (true) {
            if (!lines.hasNext()) {
                Map sortedMarks = new LinkedHashMap(t6.y_2.e(marks.size()));
                for (Map.Entry entry : (Set<Map.Entry>) marks.entrySet()) {
                    sortedMarks.put(entry.getKey(), t6.m_2.d0((Iterable) entry.getValue()));
                }
                Map sortedTags = new LinkedHashMap(t6.y_2.e(tags.size()));
                for (Map.Entry entry : (Set<Map.Entry>) tags.entrySet()) {
                    sortedTags.put(entry.getKey(), t6.m_2.d0((Iterable) entry.getValue()));
                }
                loaded = new Snapshot(pins, sortedMarks, unread, sortedTags);
                break;
            }
            String line = (String) lines.next();
            List parts = Q6.l_2.T(line, new char[]{'|'}, 0, 6);
            // Two-field lines that pass the first-field check are the older pin format and add the
            // peer directly.
            if (parts.size() == 2 && kotlin.jvm.internal.Intrinsics.areEqual(parts.get(0), "")) {
                String peerHex = ((String) parts.get(1)).toLowerCase(Locale.ROOT);
                if (peerIdValidator.matches(peerHex)) {
                    pins.add(peerHex);
                    continue;
                }
            } else if (kotlin.jvm.internal.Intrinsics.areEqual(t6.m_2.C(parts), "v2")) {
                String saved = (String) t6.m_2.D(2, parts);
                if (saved != null) {
                    String peerHex = saved.toLowerCase(Locale.ROOT);
                    if (peerIdValidator.matches(peerHex)) {
                        String mode = (String) t6.m_2.D(1, parts);
                        if (mode != null) {
                            // Each kind needs an exact field count: 3 for pin, 4 for unread, tag
                            // and bookmark; a wrong count breaks out to the fallback.
                            switch (mode) {
                                case "unread":
                                    if (parts.size() == 4) {
                                        String messageIdHex = ((String) parts.get(3)).toLowerCase(Locale.ROOT);
                                        if (messageIdValidator.matches(messageIdHex)) {
                                            // Only one anchor is kept per peer, so a later unread
                                            // line for the same peer replaces the earlier one.
                                            unread.put(peerHex, messageIdHex);
                                            continue;
                                        }
                                    }
                                    break;
                                case "pin":
                                    if (parts.size() == 3) {
                                        pins.add(peerHex);
                                        continue;
                                    }
                                    break;
                                case "tag":
                                    if (parts.size() == 4) {
                                        Object decoded;
                                        try {
                                            // Tags are stored in standard Base64, whose alphabet
                                            // has no '|' or newline, so any label text survives
                                            // the split on '|'.
                                            byte[] bytes = Base64.getDecoder().decode((String) parts.get(3));
                                            decoded = kotlin.text.StringsKt.decodeToString(bytes);
                                        } catch (Throwable e) {
                                            decoded = E7_2.a(e);
                                        }
                                        // A decoding exception is turned into a value by E7_2.a;
                                        // an s6.j_2 result becomes null and the line counts as
                                        // malformed.
                                        if (decoded instanceof s6.j_2) {
                                            decoded = null;
                                        }
                                        String tag = (String) decoded;
                                        if (tag != null) {
                                            // A label must be 1 to 40 UTF-16 chars long and must
                                            // not pass Q6.l_2.w(tag, '\0'); otherwise the whole
                                            // load falls back.
                                            String normalizedTag = tag.length() <= 0 || tag.length() > 40 || Q6.l_2.w(tag, '\0') ? null : tag;
                                            if (normalizedTag != null) {
                                                Object labels = tags.get(peerHex);
                                                if (labels == null) {
                                                    labels = new TreeSet();
                                                    tags.put(peerHex, labels);
                                                }
                                                ((Collection) labels).add(normalizedTag);
                                                continue;
                                            }
                                        }
                                    }
                                    break;
                                case "bookmark":
                                    if (parts.size() == 4) {
                                        String messageIdHex = ((String) parts.get(3)).toLowerCase(Locale.ROOT);
                                        if (messageIdValidator.matches(messageIdHex)) {
                                            // A peer gains a bookmark set on its first bookmark
                                            // line, and a repeated id is stored once in the
                                            // TreeSet.
                                            Object ids = marks.get(peerHex);
                                            if (ids == null) {
                                                ids = new TreeSet();
                                                marks.put(peerHex, ids);
                                            }
                                            ((Collection) ids).add(messageIdHex);
                                            continue;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // Unknown kinds also end up here, so a line in any kind this switch does not list
            // empties the store on load.
            loaded = new Snapshot();
            break;
        }
        this.mutableState = W6.w.b(loaded);
        this.state = new W6.r_2(this.mutableState);
        // pinned starts from the same pinnedPeers as the loaded snapshot.
        this.pinned = W6.w.b(((Snapshot) this.mutableState.getValue()).pinnedPeers);
    }

    public static String serialize(Snapshot snapshot) {
        u6.b_2 lines = V7_2.d();
        // Lines go out in a fixed order: pins first, then bookmarks, unread anchors and tags.
        for (Object peerHex : t6.m_2.S((Iterable) snapshot.pinnedPeers)) {
            lines.add("v2|pin|" + peerHex);
        }
        for (Map.Entry entry : (Set<Map.Entry>) t6.y_2.n(snapshot.bookmarks).entrySet()) {
            String peerHex = (String) entry.getKey();
            Set ids = (Set) entry.getValue();
            for (Object messageIdHex : t6.m_2.S((Iterable) ids)) {
                lines.add("v2|bookmark|" + peerHex + "|" + messageIdHex);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) t6.y_2.n(snapshot.unreadAnchors).entrySet()) {
            String peerHex = (String) entry.getKey();
            String messageIdHex = (String) entry.getValue();
            lines.add("v2|unread|" + peerHex + "|" + messageIdHex);
        }
        for (Map.Entry entry : (Set<Map.Entry>) t6.y_2.n(snapshot.tags).entrySet()) {
            String peerHex = (String) entry.getKey();
            Set labels = (Set) entry.getValue();
            for (String tag : (List<String>) t6.m_2.S((Iterable) labels)) {
                byte[] bytes = kotlin.text.StringsKt.encodeToByteArray(tag);
                // Each tag is encoded to bytes and then to Base64, the reverse of the decoding in
                // the constructor.
                lines.add("v2|tag|" + peerHex + "|" + Base64.getEncoder().encodeToString(bytes));
            }
        }
        String serialized = t6.m_2.H(V7_2.c(lines), "\n", null, null, null, 62);
        // An empty result stays empty; otherwise a trailing newline follows the last line.
        return serialized.length() == 0 ? "" : serialized + "\n";
    }

    public final W6.r_2 getState() {
        return this.state;
    }

    public static String normalizePeerId(String peerHex) {
        String lowered = peerHex.toLowerCase(Locale.ROOT);
        if (peerIdValidator.matches(lowered)) {
            return lowered;
        }
        throw new IllegalArgumentException("invalid peer id".toString());
    }

    public final boolean save(final Snapshot candidate) {
        final G_2 mutableState = this.mutableState;
        // An equal snapshot returns true without writing.
        if (candidate.equals(mutableState.getValue())) {
            return true;
        }
        try {
            // Storage is written before either holder changes, so a RuntimeException returns false
            // and leaves both mutableState and pinned on the previous snapshot.
            this.storage.write(serialize(candidate));
            mutableState.i(null, candidate);
            this.pinned.h(candidate.pinnedPeers);
            return true;
        } catch (RuntimeException unused) {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException for a bad peer id or message id, with the peer checked
     * first; the lock makes each read-modify-save of the snapshot run one call at a time.
     */
    public final synchronized void setBookmark(String peerHex, String messageIdHex, boolean saved) {
        String peerId = normalizePeerId(peerHex);
        String messageId = messageIdHex.toLowerCase(Locale.ROOT);
        if (messageIdValidator.matches(messageId)) {
            Map current = ((Snapshot) this.mutableState.getValue()).bookmarks;
            Map copied = new LinkedHashMap(t6.y_2.e(current.size()));
            for (Object element : current.entrySet()) {
                Map.Entry entry = (Map.Entry) element;
                copied.put(entry.getKey(), t6.m_2.c0((Iterable) entry.getValue()));
            }
            LinkedHashMap bookmarks = t6.y_2.l(copied);
            Object it = bookmarks.get(peerId);
            if (it == null) {
                it = new TreeSet();
                bookmarks.put(peerId, it);
            }
            Set bookmarksForPeer = (Set) it;
            if (saved) {
                bookmarksForPeer.add(messageId);
            } else {
                bookmarksForPeer.remove(messageId);
            }
            // A peer whose last bookmark is removed is dropped, so no empty set is kept or
            // serialized.
            if (bookmarksForPeer.isEmpty()) {
                bookmarks.remove(peerId);
            }
            Snapshot snapshot = (Snapshot) this.mutableState.getValue();
            LinkedHashMap linked = new LinkedHashMap(t6.y_2.e(bookmarks.size()));
            for (Object element : bookmarks.entrySet()) {
                Map.Entry entry = (Map.Entry) element;
                linked.put(entry.getKey(), t6.m_2.e0((Iterable) entry.getValue()));
            }
            // Passes the rebuilt map as the bookmarks argument and null for the other fields;
            // save's boolean is dropped, so a failed write leaves the old bookmarks in place.
            save(Snapshot.copy(snapshot, null, linked, null, null, 13));
            return;
        }
        throw new IllegalArgumentException("invalid message id".toString());
    }

    public final synchronized void setPinned(String peerHex, boolean pinned) {
        String peerId = normalizePeerId(peerHex);
        // Pinning a peer that is already pinned, or unpinning one that is absent, leaves the set
        // unchanged.
        Set set = t6.m_2.c0((Iterable) ((Snapshot) this.mutableState.getValue()).pinnedPeers);
        if (pinned) {
            set.add(peerId);
        } else {
            set.remove(peerId);
        }
        SortedSet sorted = t6.m_2.e0(set);
        save(Snapshot.copy((Snapshot) this.mutableState.getValue(), sorted, null, null, null, 14));
    }

    public final synchronized void setUnread(String peerHex, String messageIdHex) {
        String peerId = normalizePeerId(peerHex);
        Map unread = t6.y_2.l(((Snapshot) this.mutableState.getValue()).unreadAnchors);
        // A null message id clears the peer's anchor; otherwise the id is lower-cased and must
        // match messageIdValidator, else IllegalArgumentException is thrown after the peer id has
        // already passed.
        if (messageIdHex == null) {
            unread.remove(peerId);
        } else {
            String messageId = messageIdHex.toLowerCase(Locale.ROOT);
            if (messageIdValidator.matches(messageId)) {
                unread.put(peerId, messageId);
            } else {
                throw new IllegalArgumentException("invalid message id".toString());
            }
        }
        // Only the unread argument is supplied to Snapshot.copy, and as in the other setters the
        // save result is dropped.
        save(Snapshot.copy((Snapshot) this.mutableState.getValue(), null, null, t6.y_2.n(unread), null, 11));
    }
}
