/*
 * Keeps a bounded inbox of received control messages, keyed by a SHA-256 derived id, and mirrors
 * it into a SecureBlobStore as text. The constructor reads and checks the stored text once. If the
 * read or any record fails, the inbox is left empty and health becomes CORRUPT_OR_UNAVAILABLE,
 * after which enqueue and removeAll refuse to change anything. Mutations build a new map, persist
 * it, and swap it into entries only after the write succeeded. copyEntries hands out sorted copies
 * that carry their own message byte arrays.
 */
package app.circle.envelope;

import app.renbero.dedup.SecureBlobStore;

import app.renbero.internal.ListUtils;
import app.renbero.internal.Longs;

import app.renbero.ui.ItemMapper;

import app.circle.CircleCodec;
import app.circle.CircleTransport;

import app.renbero.circle.CircleControlEnqueueResult;
import app.renbero.circle.CircleControlInboxHealth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class CircleControlInbox {
    /**
     * Applied to the peer hex on enqueue and to the peer field of each stored record on load.
     */
    public static final Q6.k_2 HEX_VALIDATOR = new Q6.k_2("");
    public final SecureBlobStore store;
    /**
     * Insertion-ordered map from digest id to entry; writers replace it with a fresh map instead
     * of editing it, except for the clear on a failed load.
     */
    public LinkedHashMap entries;
    public CircleControlInboxHealth health;

    public CircleControlInbox(SecureBlobStore secureBlobStore) {
        this.store = secureBlobStore;
        this.entries = new LinkedHashMap();
        this.health = CircleControlInboxHealth.HEALTHY;
        String text;
        try {
            text = secureBlobStore.read();
        } catch (Exception e) {
            this.health = CircleControlInboxHealth.CORRUPT_OR_UNAVAILABLE;
            return;
        }
        // When this test on the stored text holds, loading stops with an empty, healthy inbox, the
        // same state as a store that was never written.
        if (Q6.l_2.H(text)) {
            return;
        }
        try {
            List<String> lines = Q6.l_2.T(text, new char[]{'\n'}, 0, 6);
            // The text must carry the header that persist writes as its first line; any thrown
            // requirement lands in the outer catch below.
            if (!I6.m_2.a(t6.m_2.C(lines), "circle-control-inbox-v1") || !I6.m_2.a(t6.m_2.K(lines), "")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            LinkedHashMap map = new LinkedHashMap();
            Iterator it = t6.m_2.y(t6.m_2.x(1, lines)).iterator();
            while (it.hasNext()) {
                String line = (String) it.next();
                I6.m_2.d(line, "next(...)");
                List<String> fields = Q6.l_2.T(line, new char[]{'|'}, 0, 6);
                // A record needs exactly five fields with an empty first one, matching the line
                // persist builds: leading separator, id, receivedAtMs, peerHex, Base64 message.
                if (fields.size() != 5 || !I6.m_2.a(fields.get(0), "")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Q6.k_2 validator = HEX_VALIDATOR;
                String str2 = fields.get(3);
                I6.m_2.d(str2, "get(...)");
                if (!validator.b((CharSequence) str2)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String str3 = fields.get(2);
                I6.m_2.d(str3, "get(...)");
                // A non-numeric value makes parseLong throw NumberFormatException, which marks the
                // store corrupt just as a negative timestamp does.
                long receivedAtMs = Long.parseLong(str3);
                if (receivedAtMs < 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Malformed Base64 throws IllegalArgumentException here, with the same corrupting
                // effect.
                byte[] bBytes = Base64.getUrlDecoder().decode(fields.get(4));
                I6.m_2.d(bBytes, "decode(...)");
                // Only messages that re-encode to exactly the stored bytes are accepted.
                CircleTransport transport = CircleCodec.decodeTransport(bBytes);
                byte[] canonical = transport != null ? CircleCodec.wrapTransport(transport) : null;
                if (canonical == null || !Arrays.equals(canonical, bBytes)) {
                    canonical = null;
                }
                if (canonical == null) {
                    throw new IllegalStateException("invalid CT");
                }
                String strDigestId = digestId(canonical);
                // The stored id has to match the digest recomputed from the canonical bytes. A
                // 257th record breaks the cap of 256 that enqueue also enforces.
                if (!I6.m_2.a(fields.get(1), strDigestId) || map.size() >= 256) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String str5 = fields.get(3);
                I6.m_2.d(str5, "get(...)");
                // A second record with the same id counts as corruption instead of being merged.
                if (map.put(strDigestId, new CircleControlEntry(strDigestId, str5, receivedAtMs, canonical)) != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            // Assigned only after every record passed, so a half-read file never becomes visible.
            this.entries = map;
        } catch (Exception e2) {
            this.entries.clear();
            this.health = CircleControlInboxHealth.CORRUPT_OR_UNAVAILABLE;
        }
    }

    /**
     * Load and enqueue both derive ids here, so the same message bytes map to the same key in
     * either path.
     */
    public static String digestId(byte[] bArr) throws NoSuchAlgorithmException {
        byte[] bArrDigest = MessageDigest.getInstance("SHA-256").digest(bArr);
        I6.m_2.d(bArrDigest, "digest(...)");
        return t6.l_2.x(bArrDigest, new ItemMapper(26));
    }

    /**
     * Checks run in order: health, peer and time, canonical form, duplicate, capacity. Bad input
     * returns STORAGE_UNAVAILABLE, the same result as a failed write. With 256 entries stored, a
     * repeat of a stored message still returns DUPLICATE, because that test precedes the FULL
     * test.
     */
    public final synchronized CircleControlEnqueueResult enqueue(String peerHex, long receivedAtMs, byte[] bArr) throws NoSuchAlgorithmException {
        I6.m_2.e(peerHex, "peerHex");
        I6.m_2.e(bArr, "encodedMessage");
        if (this.health != CircleControlInboxHealth.HEALTHY) {
            return CircleControlEnqueueResult.STORAGE_UNAVAILABLE;
        }
        if (!HEX_VALIDATOR.b(peerHex) || receivedAtMs < 0) {
            return CircleControlEnqueueResult.STORAGE_UNAVAILABLE;
        }
        // Decoding and re-encoding must reproduce the input byte for byte, so two encodings of one
        // message cannot occupy two ids.
        CircleTransport transport = CircleCodec.decodeTransport(bArr);
        byte[] canonical = transport != null ? CircleCodec.wrapTransport(transport) : null;
        if (canonical == null || !Arrays.equals(canonical, bArr)) {
            canonical = null;
        }
        if (canonical == null) {
            return CircleControlEnqueueResult.STORAGE_UNAVAILABLE;
        }
        String strDigestId = digestId(canonical);
        if (this.entries.containsKey(strDigestId)) {
            return CircleControlEnqueueResult.DUPLICATE;
        }
        if (this.entries.size() >= 256) {
            return CircleControlEnqueueResult.FULL;
        }
        // The write goes through a copy so that a failed persist leaves entries exactly as before.
        LinkedHashMap merged = new LinkedHashMap(this.entries);
        merged.put(strDigestId, new CircleControlEntry(strDigestId, peerHex, receivedAtMs, canonical));
        if (!persist(merged)) {
            return CircleControlEnqueueResult.STORAGE_UNAVAILABLE;
        }
        this.entries = merged;
        return CircleControlEnqueueResult.STORED;
    }

    public final synchronized boolean remove(String messageIdHex) {
        I6.m_2.e(messageIdHex, "");
        // A single id goes through the set path, so it gets the same health and write rules.
        return removeAll(t6.B_2.c(messageIdHex));
    }

    /**
     * Returns false only when the inbox is unhealthy or the write fails. If no id is present, it
     * returns true without writing. Removing {a, b} when only b is stored drops b in one write and
     * ignores a.
     */
    public final synchronized boolean removeAll(Set set) {
        if (this.health != CircleControlInboxHealth.HEALTHY) {
            return false;
        }
        Iterable<String> iterable = set;
        LinkedHashMap current = this.entries;
        // An empty collection skips the loop and reports success.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            for (String key : iterable) {
                // At the first id found, every id in the set is removed from one copy, and a
                // single write covers them all.
                if (current.containsKey(key)) {
                    LinkedHashMap merged = new LinkedHashMap(this.entries);
                    for (String id : (Set<String>) set) {
                        merged.remove(id);
                    }
                    if (!persist(merged)) {
                        return false;
                    }
                    this.entries = merged;
                    return true;
                }
            }
        }
        // Nothing to remove.
        return true;
    }

    /**
     * Orders entries by receivedAtMs and then id, and copies each message array so callers cannot
     * alter the stored bytes.
     */
    public final synchronized ArrayList copyEntries() {
        Collection collection = this.entries.values();
        I6.m_2.d(collection, "<get-values>(...)");
        Iterable<CircleControlEntry> iterableT = t6.m_2.T((Iterable) collection, Longs.compareBy(ReceivedAtMsProperty.RECEIVED_AT_MS_ALT, EntryIdProperty.ENTRY_ID));
        ArrayList arrayList = new ArrayList(t6.n_2.n(iterableT, 10));
        for (CircleControlEntry e : iterableT) {
            byte[] bArr = e.encodedMessage;
            byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
            I6.m_2.d(bArrCopyOf, "copyOf(...)");
            String id = e.controlId;
            String peerHex = e.peerHex;
            long receivedAtMs = e.receivedAtMs;
            I6.m_2.e(id, "");
            I6.m_2.e(peerHex, "peerHex");
            arrayList.add(new CircleControlEntry(id, peerHex, receivedAtMs, bArrCopyOf));
        }
        return arrayList;
    }

    /**
     * Writes the header, then one line per entry in receivedAtMs-then-id order, with the message
     * as unpadded URL-safe Base64, which the load decoder accepts. Any exception yields false and
     * leaves entries untouched.
     */
    public final boolean persist(LinkedHashMap map) {
        try {
            List linesI = ListUtils.mutableListOf(new String[]{"circle-control-inbox-v1"});
            Iterator it = t6.m_2.T((Iterable) map.values(), Longs.compareBy(ReceivedAtMsRef.RECEIVED_AT_MS, InboxEntryIdRef.ID)).iterator();
            while (it.hasNext()) {
                CircleControlEntry entry = (CircleControlEntry) it.next();
                Base64.Encoder urlEncoder = Base64.getUrlEncoder().withoutPadding();
                // The leading empty field is what the load check on field 0 expects.
                linesI.add("" + '|' + entry.controlId + '|' + entry.receivedAtMs + '|' + entry.peerHex + '|' + urlEncoder.encodeToString(entry.encodedMessage));
            }
            this.store.write(t6.m_2.H(linesI, "\n", null, "\n", null, 58));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
