/*
 * Keeps one of two in-memory maps, loaded from a SecureBlobStore text blob at construction and
 * rewritten through save after changes: in contacts mode, TrustedContact entries keyed by hex peer
 * id, holding pinned Noise static and signing keys, names and verification flags; in delivery
 * mode, SeenEntry records keyed by origin and message id so a repeated message can be recognised.
 * Loading parses the blob line by line and drops any line that fails its checks. Public methods
 * are synchronized and mode-specific: the peer methods cast entries to TrustedContact, while the
 * delivery methods and pruneExpired cast them to SeenEntry, so a book must be used only through
 * its own mode's methods.
 */
package app.renbero.dedup;

import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.protocol.HexKt;
import app.renbero.store.DeliveredRememberResult;

import bindings.BoundFormatters;
import clocks.Cache;
import formatters.LineFormatters;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import strings.BuilderAppends;
import support.CountGuard;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PeerBook {
    /**
     * Backing blob, read once in the constructor and overwritten whole by save and clear.
     */
    public final SecureBlobStore storage;
    /**
     * Returns the current time as a Number read as milliseconds; it stamps new delivery records
     * and anchors expiry.
     */
    public final Function0 clock;
    /**
     * Keys are hex peer ids in contacts mode and deliveryKey strings in delivery mode; insertion
     * order matters because eviction removes from the front.
     */
    public final LinkedHashMap entries;

    // 1 keeps trusted contacts, any other value keeps delivered-message records.
    public final int mode;

    /**
     * Picks the clock and parses the stored blob for the given mode; each line's parse sits in its
     * own try block, so one bad line cannot stop the rest from loading.
     */
    public PeerBook(SecureBlobStore storage, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                Cache cache = new Cache(7);
                this.storage = storage;
                this.clock = cache;
                this.entries = new LinkedHashMap();
                String text = storage.read();
                if (!Q6.l_2.H(text)) {
                    // Only the first 256 lines are read.
                    Iterator iterator = P6.l_2.f(Q6.l_2.L(text), 256).iterator();
                    while (iterator.hasNext()) {
                        String line = (String) iterator.next();
                        // A valid contact line splits into 8 fields, or 13 with the optional tail,
                        // and its first field must be empty, so the data starts at index 1.
                        List list = Q6.l_2.T(line, new char[]{}, 0, 6);
                        if (list.size() == 8 && Intrinsics.areEqual(list.get(0), "")
                                || list.size() == 13 && Intrinsics.areEqual(list.get(0), "")) {
                            try {
                                byte[] peerId = HexKt.hexToBytes((String) list.get(1));
                                String fingerprint = (String) list.get(2);
                                // "-" marks an absent value in this and the following fields.
                                if (Intrinsics.areEqual(fingerprint, "-")) {
                                    fingerprint = null;
                                }
                                boolean verified = Intrinsics.areEqual(list.get(3), "1");
                                long verifiedAtMs = Long.parseLong((String) list.get(4));
                                String noiseHex = (String) list.get(5);
                                if (Intrinsics.areEqual(noiseHex, "-")) {
                                    noiseHex = null;
                                }
                                byte[] noiseStatic = noiseHex != null ? HexKt.hexToBytes(noiseHex) : null;
                                String signingHex = (String) list.get(6);
                                if (Intrinsics.areEqual(signingHex, "-")) {
                                    signingHex = null;
                                }
                                byte[] signingPublic = signingHex != null ? HexKt.hexToBytes(signingHex) : null;
                                String aliasText = (String) list.get(7);
                                if (Intrinsics.areEqual(aliasText, "-")) {
                                    aliasText = null;
                                }
                                String alias;
                                if (aliasText != null) {
                                    // Aliases are stored as URL-safe Base64 of UTF-8 text; a bad
                                    // encoding throws and the line is dropped.
                                    byte[] decoded = Base64.getUrlDecoder().decode(aliasText);
                                    Charset charset = Charsets.UTF_8;
                                    alias = Q6.l_2.Z(32, new String(decoded, charset));
                                } else {
                                    alias = null;
                                }
                                // Fields 8 to 12 exist only on 13-field lines; where they are
                                // missing, the null branches below leave remoteVerified false, the
                                // root and names null and lastSeenMs 0.
                                boolean remoteVerified = Intrinsics.areEqual(t6.m_2.D(8, list), "1");
                                String rootHex = (String) t6.m_2.D(9, list);
                                byte[] personRoot;
                                if (rootHex != null) {
                                    if (rootHex.equals("-")) {
                                        rootHex = null;
                                    }
                                    personRoot = rootHex != null ? HexKt.hexToBytes(rootHex) : null;
                                } else {
                                    personRoot = null;
                                }
                                String profileName = decodeName((String) t6.m_2.D(10, list));
                                String deviceName = decodeName((String) t6.m_2.D(11, list));
                                String lastSeenText = (String) t6.m_2.D(12, list);
                                Long parsed;
                                long lastSeenMs;
                                // When the text is absent or the conversion gives null, lastSeenMs
                                // defaults to 0 instead of rejecting the line, unlike the
                                // verifiedAt field, whose parse failure throws.
                                if (lastSeenText != null && (parsed = Q6.s_2.t(lastSeenText)) != null) {
                                    lastSeenMs = parsed;
                                } else {
                                    lastSeenMs = 0L;
                                }
                                boolean hasKeys = noiseStatic != null || signingPublic != null;
                                boolean keysValid;
                                // A contact with no verification flag and no keys needs no key
                                // check, so a name-only entry loads; any flag or any single key
                                // demands the full 32-byte pair.
                                if (verified || remoteVerified || hasKeys) {
                                    // Stored keys must be complete and match the peer id and fingerprint.
                                    if (fingerprint != null && noiseStatic != null && noiseStatic.length == 32
                                            && signingPublic != null && signingPublic.length == 32) {
                                        NoiseCrypto crypto = NoiseCrypto.INSTANCE;
                                        keysValid = Arrays.equals(crypto.peerIdFromStatic(noiseStatic), peerId)
                                                && Q6.s_2.j(crypto.fingerprint(noiseStatic), fingerprint);
                                    } else {
                                        keysValid = false;
                                    }
                                } else {
                                    keysValid = true;
                                }
                                // Entries are stored with fresh copies of every array; a later
                                // line with the same peer id replaces the earlier value.
                                if (peerId.length == 8 && keysValid && (personRoot == null || personRoot.length == 32)
                                        && lastSeenMs >= 0L) {
                                    Map map = this.entries;
                                    String key = HexKt.toHex(peerId);
                                    byte[] peerIdCopy = Arrays.copyOf(peerId, peerId.length);
                                    byte[] noiseCopy = noiseStatic != null ? Arrays.copyOf(noiseStatic, noiseStatic.length) : null;
                                    byte[] signingCopy = signingPublic != null ? Arrays.copyOf(signingPublic, signingPublic.length) : null;
                                    byte[] rootCopy = personRoot != null ? Arrays.copyOf(personRoot, personRoot.length) : null;
                                    map.put(key, new TrustedContact(peerIdCopy, fingerprint, noiseCopy, signingCopy, verified,
                                            alias, verifiedAtMs, remoteVerified, rootCopy, profileName, deviceName, lastSeenMs));
                                }
                            } catch (Exception e) {
                                // Malformed lines are skipped.
                            }
                        }
                    }
                }
                return;
            }
            default: {
                Cache cache = new Cache(3);
                this.storage = storage;
                this.clock = cache;
                this.entries = new LinkedHashMap();
                String text = storage.read();
                if (!Q6.l_2.H(text)) {
                    // Unlike contacts, every line is read here; the 2000-entry cap is enforced
                    // only when new records are added.
                    Iterator iterator = Q6.l_2.L(text).iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        String file = (String) element;
                        List list = Q6.l_2.T(file, new char[]{}, 0, 6);
                        // A delivery line has four fields: an empty lead, origin hex, message hex
                        // and a millisecond timestamp.
                        if (list.size() == 4 && Intrinsics.areEqual(list.get(0), "")) {
                            try {
                                byte[] originPeerId = HexKt.hexToBytes((String) list.get(1));
                                byte[] messageId = HexKt.hexToBytes((String) list.get(2));
                                long timestampMs = Long.parseLong((String) list.get(3));
                                // Wrong-length ids skip the line; bad hex or a bad number throws
                                // into the catch below.
                                if (originPeerId.length != 8 || messageId.length != 8) {
                                    continue;
                                }
                                this.entries.put(deliveryKey(originPeerId, messageId), new SeenEntry(timestampMs, originPeerId, messageId));
                            } catch (Exception e) {
                                // Malformed lines are skipped.
                            }
                        }
                    }
                }
                // Expired records are dropped right after loading; if that save fails the map is
                // restored and the failure is not reported from the constructor.
                pruneExpired();
                return;
            }
        }
    }

    /**
     * Ids must be exactly 8 bytes or IllegalArgumentException is thrown. If pruning could not be
     * saved this returns true, so a storage fault reads as already delivered; otherwise the answer
     * is whether the derived key is present.
     */
    public synchronized boolean wasDelivered(byte[] originPeerId, byte[] messageId) {
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        if (originPeerId.length != 8) throw new IllegalArgumentException("Failed requirement.");
        if (messageId.length != 8) throw new IllegalArgumentException("Failed requirement.");
        if (!pruneExpired()) {
            return true;
        }
        return this.entries.containsKey(deliveryKey(originPeerId, messageId));
    }

    /**
     * Only ACCEPTED gives true, so a duplicate and a storage failure both read as false.
     */
    public synchronized boolean markDelivered(byte[] originPeerId, byte[] messageId) {
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        return rememberDelivered(originPeerId, messageId) == DeliveredRememberResult.ACCEPTED;
    }

    /**
     * Steps run in a fixed order: prune, duplicate check, snapshot, insert, evict, save.
     */
    public synchronized DeliveredRememberResult rememberDelivered(byte[] originPeerId, byte[] messageId) {
        Intrinsics.checkNotNullParameter(originPeerId, "originPeerId");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        if (originPeerId.length != 8) throw new IllegalArgumentException("Failed requirement.");
        if (messageId.length != 8) throw new IllegalArgumentException("Failed requirement.");
        if (!pruneExpired()) {
            return DeliveredRememberResult.STORAGE_FAILURE;
        }
        String key = deliveryKey(originPeerId, messageId);
        if (this.entries.containsKey(key)) {
            return DeliveredRememberResult.DUPLICATE;
        }

        // The snapshot is taken before insertion and eviction so a failed save restores both the
        // evicted records and the absence of the new one.
        Map snapshot = new LinkedHashMap(this.entries);
        LinkedHashMap map = this.entries;
        byte[] copiedOrigin = Arrays.copyOf(originPeerId, originPeerId.length);
        Intrinsics.checkNotNullExpressionValue(copiedOrigin, "copyOf(...)");
        byte[] copiedMessage = Arrays.copyOf(messageId, messageId.length);
        Intrinsics.checkNotNullExpressionValue(copiedMessage, "copyOf(...)");
        // The stored time comes from the clock, not from the message, so the seven-day window
        // starts when the record is made.
        long currentTime = ((Number) this.clock.invoke()).longValue();
        map.put(key, new SeenEntry(currentTime, copiedOrigin, copiedMessage));

        // The oldest records are evicted beyond 2000 entries.
        while (this.entries.size() > 2000) {
            // With exactly 2000 entries before the call, the insert makes 2001 and one pass
            // removes the first-inserted entry.
            LinkedHashMap mapToEntry = this.entries;
            Set set = mapToEntry.entrySet();
            Intrinsics.checkNotNullExpressionValue(set, "<get-entries>(...)");
            Object first = t6.m_2.z((Iterable) set);
            mapToEntry.remove(((Map.Entry) first).getKey());
        }

        // Only RuntimeException is caught; on failure the map returns to its contents from just
        // after pruning and STORAGE_FAILURE is returned.
        try {
            save();
            return DeliveredRememberResult.ACCEPTED;
        } catch (RuntimeException e) {
            this.entries.clear();
            this.entries.putAll(snapshot);
            return DeliveredRememberResult.STORAGE_FAILURE;
        }
    }

    /**
     * Returns false without saving for wrong lengths (8-byte id, 32-byte keys, 32-byte root), a
     * negative lastSeenMs, an id not derived from noiseStatic, a new peer when 256 are stored, or
     * a verified entry whose pinned keys are missing or differ.
     */
    public synchronized boolean putPeer(byte[] peerId, byte[] noiseStatic, byte[] signingPublic, boolean remoteVerified, byte[] personRootIdentityId, String profileName, String deviceName, long lastSeenMs) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Intrinsics.checkNotNullParameter(noiseStatic, "noiseStatic");
        Intrinsics.checkNotNullParameter(signingPublic, "signingPublic");
        if (peerId.length != 8 || noiseStatic.length != 32 || signingPublic.length != 32 || lastSeenMs < 0) {
            return false;
        }
        NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
        boolean validPeer = Arrays.equals(noiseCrypto.peerIdFromStatic(noiseStatic), peerId);
        if (!validPeer) {
            return false;
        }
        if (personRootIdentityId != null && personRootIdentityId.length != 32) {
            return false;
        }
        String key = HexKt.toHex(peerId);
        boolean containsKey = this.entries.containsKey(key);
        if (!containsKey) {
            int size = this.entries.size();
            if (size >= 256) return false;
        }
        TrustedContact existing = (TrustedContact) this.entries.get(key);
        // For a verified entry both pinned keys must exist and equal the offered ones; an
        // unverified entry passes this check whatever keys it holds.
        if (existing != null) {
            boolean continueMethod = existing.verified;
            if (continueMethod) {
                byte[] pinnedStatic = existing.noiseStatic;
                if (pinnedStatic != null) {
                    boolean eq = Arrays.equals(pinnedStatic, noiseStatic);
                    if (!eq) {
                        return false;
                    }
                    byte[] pinnedSigning = existing.signingPublic;
                    if (pinnedSigning != null) {
                        boolean eq2 = Arrays.equals(pinnedSigning, signingPublic);
                        if (!eq2) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        LinkedHashMap mapCopy = this.entries;
        byte[] peerIdCopy = Arrays.copyOf(peerId, peerId.length);
        Intrinsics.checkNotNullExpressionValue(peerIdCopy, "copyOf(...)");
        // Stored values win over offered ones for the fingerprint and both keys, so an unverified
        // entry that already holds keys keeps them; the fingerprint is computed only when none is
        // stored.
        String fingerprint = existing != null ? existing.fingerprint : null;
        if (fingerprint == null) {
            fingerprint = noiseCrypto.fingerprint(noiseStatic);
        }
        byte[] pinnedStatic;
        byte[] noiseStatic2 = (existing != null  && (pinnedStatic = existing.noiseStatic) != null) ? pinnedStatic : noiseStatic;
        byte[] noiseStaticCopy = Arrays.copyOf(noiseStatic2, noiseStatic2.length);
        Intrinsics.checkNotNullExpressionValue(noiseStaticCopy, "copyOf(...)");
        byte[] pinnedSigning2 = existing != null ? existing.signingPublic : null;
        byte[] signingPublic2 = (pinnedSigning2 != null) ? pinnedSigning2 : signingPublic;
        byte[] signingCopy = Arrays.copyOf(signingPublic2, signingPublic2.length);
        Intrinsics.checkNotNullExpressionValue(signingCopy, "copyOf(...)");
        // Verification, alias and verifiedAtMs are never changed here; remoteVerified can only
        // turn on, e.g. stored true with false offered stays true.
        boolean verified = existing != null ? existing.verified : false;
        String alias = existing != null ? existing.alias : null;
        long verifiedAtMs = existing != null ? existing.verifiedAtMs : 0L;
        boolean remoteVerifiedMerged = existing != null  && existing.remoteVerified  || remoteVerified;
        byte[] pinnedRoot = existing != null ? existing.personRootIdentityId : null;
        // A non-null root replaces the stored one; null keeps it.
        byte[] personRoot = (personRootIdentityId != null) ? personRootIdentityId : pinnedRoot;
        byte[] personCopy = null;
        if (personRoot != null) {
            byte[] copy = Arrays.copyOf(personRoot, personRoot.length);
            Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
            personCopy = copy;
        }
        // Blank or null names keep the stored name, and lastSeenMs never moves backwards: stored
        // 500 with 300 offered stays 500.
        String profile = normalizeName(profileName);
        if (profile == null) {
            profile = existing != null ? existing.profileName : null;
        }
        String device = normalizeName(deviceName);
        if (device == null) {
            device = existing != null ? existing.deviceName : null;
        }
        long maxSeen = Math.max(lastSeenMs, existing != null ? existing.lastSeenMs : 0);
        TrustedContact contact = new TrustedContact(peerIdCopy, fingerprint, noiseStaticCopy, signingCopy, verified, alias, verifiedAtMs, remoteVerifiedMerged, personCopy, profile, device, maxSeen);
        mapCopy.put(key, contact);
        // Any exception from save reaches the caller with the new entry already in the map.
        save();
        return true;
    }

    public synchronized TrustedContact getPeer(byte[] peerId) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        String key = HexKt.toHex(peerId);
        return (TrustedContact) this.entries.get(key);
    }

    /**
     * True only for a verified entry whose fingerprint check passes; each key argument is compared
     * only when non-null, and a missing pinned key then fails the match.
     */
    public synchronized boolean matchesPeer(byte[] peerId, byte[] noiseStatic, String fingerprint, byte[] signingPublic) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        String key = HexKt.toHex(peerId);
        TrustedContact entry = (TrustedContact) this.entries.get(key);
        if (entry == null) {
            return false;
        }
        if (!entry.verified) return false;
        boolean fingerprintEq = Q6.s_2.j(entry.fingerprint, fingerprint);
        if (!fingerprintEq) {
            return false;
        }

        if (noiseStatic != null) {
            byte[] pinned = entry.noiseStatic;
            if (pinned == null) return false;
            if (!Arrays.equals(pinned, noiseStatic)) return false;
        }
        if (signingPublic != null) {
            byte[] pinned = entry.signingPublic;
            if (pinned == null) return false;
            if (!Arrays.equals(pinned, signingPublic)) return false;
        }
        return true;
    }

    /**
     * Bit 4 of mask drops noiseStatic, and signingPublic is always passed as null, so this form
     * never checks the signing key; its fingerprint and noiseStatic parameters come in the
     * opposite order to matchesPeer's.
     */
    public static boolean matchesPeer$default(PeerBook book, byte[] peerId, String fingerprint, byte[] noiseStatic, int mask) {
        return book.matchesPeer(peerId, (mask & 4) != 0 ? null : noiseStatic, fingerprint, null);
    }

    /**
     * Accepts any 8-byte id without key checks, so it can create a name-only contact.
     */
    public synchronized boolean setPeerName(String name, byte[] peerId) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        if (peerId.length != 8) return false;
        String key = HexKt.toHex(peerId);
        boolean containsKey = this.entries.containsKey(key);
        // The capacity check runs before the blank-name shortcut: with 256 stored, an unknown id
        // returns false even when the name is blank.
        if (!containsKey) {
            int size = this.entries.size();
            if (size >= 256) return false;
        }

        String normalized = normalizeName(name);
        TrustedContact existing = (TrustedContact) this.entries.get(key);
        // A blank name for an unknown peer changes nothing and skips save, yet still reports
        // success.
        if (existing == null && normalized == null) {
            return true;
        }

        Map map = this.entries;
        TrustedContact replacement = (existing != null) ? TrustedContact.copy(existing, normalized, (byte[]) null, (String) null, (String) null, 0L, 4063) : new TrustedContact(normalized, Arrays.copyOf(peerId, peerId.length));
        map.put(key, replacement);
        save();
        return true;
    }

    /**
     * Applies one name to many ids as a batch: validation and the capacity check both finish
     * before any entry changes, so a false return leaves the map and storage untouched.
     */
    public synchronized boolean setPeerNames(String name, List peerIds) {
        ArrayList list = new ArrayList(t6.n_2.n(peerIds, 10));
        Iterator iterator = ((Iterable) peerIds).iterator();
        while (iterator.hasNext()) {
            Object elem = iterator.next();
            byte[] bytes = (byte[]) elem;
            byte[] copiedBytes = Arrays.copyOf(bytes, bytes.length);
            Intrinsics.checkNotNullExpressionValue(copiedBytes, "copyOf(...)");
            list.add(copiedBytes);
        }
        HashSet idSet = new HashSet();
        ArrayList originalList = new ArrayList();
        // Duplicate ids collapse by hex form, keeping the first occurrence, so a repeated id
        // counts once toward capacity.
        for (Object obj : list) {
            byte[] id = (byte[]) obj;
            String idHex = HexKt.toHex(id);
            boolean isNew = idSet.add(idHex);
            if (isNew) {
                originalList.add(id);
            }
        }

        Iterator iterator2 = originalList.iterator();
        while (iterator2.hasNext()) {
            byte[] peerId = (byte[]) iterator2.next();
            // One id of the wrong length rejects the whole batch.
            if (peerId.length != 8) {
                return false;
            }
        }

        String normalized = normalizeName(name);
        Iterator newEntriesCount = originalList.iterator();
        int count = 0;
        while (newEntriesCount.hasNext()) {
            Object obj = newEntriesCount.next();
            byte[] peerId2 = (byte[]) obj;
            String key = HexKt.toHex(peerId2);
            boolean containsKey = this.entries.containsKey(key);
            if (containsKey) {
                continue;
            }
            // New ids count toward capacity only when a name will create them; a blank name
            // creates nothing.
            if (normalized != null) {
                count++;
                if (count < 0) {
                    CountGuard.throwCountOverflow();
                }
            }
        }

        // Here the limit is inclusive: 250 stored plus 6 new gives 256 and passes, while 7 new
        // gives 257 and fails.
        int nextSize = count + this.entries.size();
        if (nextSize > 256) return false;

        Iterator iterator3 = originalList.iterator();
        while (iterator3.hasNext()) {
            Object obj = iterator3.next();
            byte[] peerId3 = (byte[]) obj;
            String keyId = HexKt.toHex(peerId3);
            TrustedContact existing = (TrustedContact) this.entries.get(keyId);
            if (existing != null) {
                Map map = this.entries;
                TrustedContact oldEntry = existing;
                TrustedContact updatedEntry = TrustedContact.copy(oldEntry, normalized, (byte[]) null, (String) null, (String) null, 0L, 4063);
                map.put(keyId, updatedEntry);
            } else {
                boolean continueOp = normalized != null;
                if (continueOp) {
                    Map map = this.entries;
                    String entryName = normalized;
                    // The id was copied at the start, so the caller's arrays are not held.
                    byte[] copiedBytes2 = peerId3;
                    TrustedContact newEntry = new TrustedContact(entryName, copiedBytes2);
                    map.put(keyId, newEntry);
                }
            }
        }

        // save runs once for the whole batch, even when no entry changed.
        save();
        return true;
    }

    public synchronized List getPeers() {
        Collection ts = this.entries.values();
        Intrinsics.checkNotNullExpressionValue(ts, "<get-values>(...)");
        List list = t6.m_2.Z((Iterable) ts);
        return list;
    }

    /**
     * Refreshes metadata of an existing contact only: invalid input or an unknown peer returns
     * silently without saving, and keys and verification are not taken as arguments.
     */
    public synchronized void updatePeer(byte[] peerId, byte[] personRootIdentityId, String profileName, String deviceName, long lastSeenMs) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        if (peerId.length != 8) {
            return;
        }
        if (lastSeenMs < 0) return;

        if (personRootIdentityId != null && personRootIdentityId.length != 32) {
            return;
        }

        String key = HexKt.toHex(peerId);
        TrustedContact existing = (TrustedContact) this.entries.get(key);
        if (existing == null) return;

        Map map = this.entries;
        byte[] ts;
        // The root is always a fresh copy, taken from the argument when given and otherwise from
        // the stored entry.
        byte[] copiedRoot = null;
        TrustedContact contact = existing;
        if (personRootIdentityId != null) {
            byte[] copiedRoot2 = Arrays.copyOf(personRootIdentityId, personRootIdentityId.length);
            Intrinsics.checkNotNullExpressionValue(copiedRoot2, "copyOf(...)");
            copiedRoot = copiedRoot2;
        } else {
            ts = contact.personRootIdentityId;
            if (ts != null) {
                ts = Arrays.copyOf(ts, ts.length);
                Intrinsics.checkNotNullExpressionValue(ts, "copyOf(...)");
                copiedRoot = ts;
            }
        }

        // As in putPeer, blank names keep the stored ones and the larger lastSeenMs wins.
        String profile = normalizeName(profileName);
        if (profile == null) {
            profile = contact.profileName;
        }

        String device = normalizeName(deviceName);
        if (device == null) {
            device = contact.deviceName;
        }

        long maxLastSeen = Math.max(lastSeenMs, contact.lastSeenMs);
        TrustedContact updated = TrustedContact.copy(contact, (String) null, copiedRoot, profile, device, maxLastSeen, 255);
        map.put(key, updated);
        save();
    }

    /**
     * Empties the map and writes an empty blob directly, without save, in either mode.
     */
    public synchronized void clear() {
        this.entries.clear();
        this.storage.write("");
    }

    /**
     * Joins the two hex strings with "|", matching the keys built while loading, so one message id
     * from two origins gives two records.
     */
    public static String deliveryKey(byte[] originPeerId, byte[] messageId) {
        return BuilderAppends.join(HexKt.toHex(originPeerId), "|", HexKt.toHex(messageId));
    }

    // Decodes a stored Base64 name; "-" stands for no name.
    public static String decodeName(String text) {
        if (text != null) {
            if (text.equals("-")) {
                text = null;
            }
            if (text != null) {
                byte[] decoded = Base64.getUrlDecoder().decode(text);
                Charset charset = Charsets.UTF_8;
                return Q6.l_2.Z(32, new String(decoded, charset));
            }
        }
        return null;
    }

    /**
     * Returns null for null input or when the processed text is empty, which callers treat as
     * keeping the stored name.
     */
    public static String normalizeName(String text) {
        if (text == null) {
            return null;
        }
        String text2 = Q6.l_2.b0(text).toString();
        if (text2 != null) {
            text2 = Q6.l_2.Z(32, text2);
            boolean nonEmpty = text2.length() != 0;
            if (!nonEmpty) {
                text2 = null;
                return text2;
            }
        }
        return text2;
    }

    /**
     * Returns false only when records were removed and the save failed, in which case the map is
     * restored; no save runs when nothing expired.
     */
    public boolean pruneExpired() {
        long currentTimeMs = ((Number) this.clock.invoke()).longValue();
        // Records older than seven days expire.
        long expirationMs = currentTimeMs - 604800000L;
        Map snapshot = new LinkedHashMap(this.entries);
        int originalSize = this.entries.size();

        Set entries = this.entries.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The comparison is strict: with now at 604800000, a record stamped 0 sits exactly on
            // the boundary and is kept.
            if (((SeenEntry) entry.getValue()).seenAtMs < expirationMs) {
                iterator.remove();
            }
        }

        int currentSize = this.entries.size();
        if (currentSize == originalSize) {
            return true;
        }

        try {
            save();
            return true;
        } catch (RuntimeException e) {
            this.entries.clear();
            this.entries.putAll(snapshot);
            return false;
        }
    }

    /**
     * Rewrites the whole blob with one line per entry joined by newlines; mode 0 formats with
     * LineFormatters, any other mode with a formatter bound to this book. Exceptions from write
     * are not caught here, so each caller decides whether to roll back.
     */
    public final void save() {
        switch (this.mode) {
            case 0: {
                Collection ts = this.entries.values();
                Intrinsics.checkNotNullExpressionValue(ts, "<get-values>(...)");
                String joined = t6.m_2.H((Iterable) ts, "\n", null, null, new LineFormatters(23), 30);
                this.storage.write(joined);
                return;
            }
            default: {
                Collection ts = this.entries.values();
                Intrinsics.checkNotNullExpressionValue(ts, "<get-values>(...)");
                String joined = t6.m_2.H((Iterable) ts, "\n", null, null, new BoundFormatters(this, 3), 30);
                this.storage.write(joined);
                return;
            }
        }
    }
}
