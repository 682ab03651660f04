/*
 * Keeps a persisted table of delivery targets, one per kind, circle, object, peer and message id,
 * and records whether the backing store could be read and parsed. The constructor loads the stored
 * text once and accepts either the v1 or the v2 record layout. Any read or parse failure leaves
 * the table empty and marks health as corrupt, after which every track and retry call returns
 * false. Each change copies the map, writes the whole copy through persist, and swaps the copy in
 * only if the write succeeded, so a failed write leaves memory as it was. Lookups filter by kind,
 * circle and object and return sorted lists.
 */
package app.circle.envelope;

import app.renbero.circle.CircleDeliveryObjectKind;
import app.renbero.circle.CircleDeliveryTargetStatus;
import app.renbero.circle.CircleDeliveryTrackerHealth;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.internal.ByteArrays;
import app.renbero.internal.CollectionSizes;
import app.renbero.internal.EmptyLists;
import app.renbero.internal.ListUtils;
import app.renbero.internal.MapUtils;
import app.renbero.internal.SetUtils;
import app.renbero.regex.MergeConfig;
import app.renbero.regex.StringUtils;
import app.renbero.support.MutableLists;
import app.renbero.internal.NumberFormatter;
import app.renbero.ui.ItemMapper;
import app.circle.CircleId;
import app.circle.Tag16;
import app.sorting.CircleMemberMapper;
import app.galrabex.CharUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reading and mutating methods lock on the tracker instance, either as synchronized instance
 * methods or through synchronized (tracker) in the static helpers; trackEntry takes no lock of its
 * own.
 */
public final class CircleDeliveryTracker {

    /**
     * Read once in the constructor, then rewritten in full by persist on every accepted change.
     */
    public final SecureBlobStore store;

    /**
     * Targets keyed by entryKey. After each successful persist the field is replaced with a fresh
     * copy rather than edited in place. Its insertion order is the order persist writes records
     * in. Loading and tracking both stop at 4096 entries.
     */
    public LinkedHashMap entries;

    /**
     * HEALTHY unless the constructor failed to read or parse the store; no method of this class
     * resets it, so a corrupt tracker refuses every change for its lifetime.
     */
    public CircleDeliveryTrackerHealth health;

    /**
     * Checks peer ids when loading, tracking and retrying.
     */
    public static final MergeConfig peerHexPattern;

    /**
     * Checks message ids only when loading and retrying; the track methods build message ids from
     * record bytes instead.
     */
    public static final MergeConfig messageIdPattern;

    /**
     * Filters recovery request ids in trackEpochKeyRecovery.
     */
    public static final MergeConfig requestIdPattern;

    /**
     * Used while loading to check both the circle id field and the object id field.
     */
    public static final MergeConfig circleIdPattern;

    /**
     * A read failure marks the tracker corrupt and returns with an empty table. Blank stored text
     * is a valid empty table and stays HEALTHY.
     */
    public CircleDeliveryTracker(SecureBlobStore store) {
        this.store = store;
        LinkedHashMap mapOf = new LinkedHashMap();
        this.entries = mapOf;
        this.health = CircleDeliveryTrackerHealth.HEALTHY;
        String str = "";
        try {
            String raw = store.read();
            str = raw;
        } catch (Exception exception) {
            this.health = CircleDeliveryTrackerHealth.CORRUPT_OR_UNAVAILABLE;
            return;
        }

        if (StringUtils.isBlank(str)) {
            return;
        }

        // Parsing fills a local map and assigns entries only at the end, so any exception from a
        // check, valueOf or parseLong throws away the partial result.
        try {
            List lines = StringUtils.split(str, new char[]{}, 0, 6);
            String header = (String) ListUtils.first(lines);
            // The first piece must be one of the two known headers and the last piece must be
            // empty; anything else is treated as corrupt.
            if (!ListUtils.contains((Iterable) SetUtils.setOf(new String[]{"circle-delivery-v2", "circle-delivery-v1"}), header)
                    || !Intrinsics.areEqual(ListUtils.last(lines), "")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Only the v2 header selects the eight-field layout; v1 records have seven fields and
            // their kind is fixed to CONTENT.
            boolean content2 = header.equals("circle-delivery-v2");
            LinkedHashMap<String, CircleDeliveryTarget> out = new LinkedHashMap<String, CircleDeliveryTarget>();
            // Records are every piece between the header and the trailing empty piece.
            for (Object line : ListUtils.asIterable(ListUtils.drop(1, lines.subList(0, lines.size() - 1)))) {
                List parts = StringUtils.split((String) line, new char[]{}, 0, 6);
                // persist writes an empty leading field before the first '|', so the loader
                // requires parts.get(0) to be empty.
                if (!Intrinsics.areEqual(parts.get(0), "")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Checked before adding, so at most 4096 records load; a 4097th record makes the
                // whole store corrupt.
                if (out.size() >= 4096) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                CircleDeliveryObjectKind objectKind;
                int offset;
                // v2 records carry the object kind as an extra leading field
                if (content2) {
                    if (parts.size() != 8) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    objectKind = CircleDeliveryObjectKind.valueOf((String) parts.get(1));
                    offset = 1;
                } else {
                    if (parts.size() != 7) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    objectKind = CircleDeliveryObjectKind.CONTENT;
                    offset = 0;
                }
                // Field positions shift by offset: the circle id sits at index 2 in v2 and at
                // index 1 in v1. Hex fields are lowercased before validation, so upper-case stored
                // text yields the same key as lower-case.
                String circleIdHex = ((String) parts.get(offset + 1)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(circleIdHex, "toLowerCase(...)");
                String objectIdHex = ((String) parts.get(offset + 2)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(objectIdHex, "toLowerCase(...)");
                String peerHex = ((String) parts.get(offset + 3)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(peerHex, "toLowerCase(...)");
                String messageIdHex = ((String) parts.get(offset + 4)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(messageIdHex, "toLowerCase(...)");
                // valueOf and parseLong throw on unknown names or non-numeric text, and the outer
                // catch turns that into the corrupt state.
                CircleDeliveryTargetStatus status = CircleDeliveryTargetStatus.valueOf((String) parts.get(offset + 5));
                long updatedAtMs = Long.parseLong((String) parts.get(offset + 6));
                if (!circleIdPattern.matches(circleIdHex)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!circleIdPattern.matches(objectIdHex)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!peerHexPattern.matches(peerHex)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!messageIdPattern.matches(messageIdHex)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Timestamps must be zero or more, which is the same bound the track methods put
                // on nowMs.
                if (updatedAtMs < 0L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String key = entryKey(objectKind, circleIdHex, objectIdHex, peerHex, messageIdHex);
                // A second record with the same key makes put return the earlier value, and that
                // marks the store corrupt instead of silently keeping one of the two.
                if (out.put(key, new CircleDeliveryTarget(objectKind, circleIdHex, objectIdHex, peerHex, messageIdHex, status, updatedAtMs)) != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }

            this.entries = out;
        } catch (Exception exception2) {
            // At this point entries still holds the empty map created at the start of the
            // constructor, so clearing it leaves the tracker empty.
            this.entries.clear();
            this.health = CircleDeliveryTrackerHealth.CORRUPT_OR_UNAVAILABLE;
        }

    }

    /**
     * Records a QUEUED CONTENT target keyed by circle, message tag, lowercased peer and record id,
     * replacing any target with the same key. Returns false when the tracker is unhealthy, nowMs
     * is negative, the peer fails peerHexPattern, recordId is not 8 or 16 bytes, the table is
     * full, or the write fails.
     */
    public final synchronized boolean trackContent(CircleId circleId, Tag16 messageTag, String peerHex, byte[] recordId, long nowMs) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        if ((this.health != CircleDeliveryTrackerHealth.HEALTHY) || nowMs < 0L || !peerHexPattern.matches(peerHex) || !SetUtils.setOf(new Integer[]{8, 16}).contains(recordId.length)) {
            return false;
        }
        // Circle id, tag and record id are turned into text with the same mapper used wherever
        // keys are built, so contentEntries can match them later.
        String circleIdHex = ByteArrays.joinToString(circleId.getBytes(), new ItemMapper(27));
        String tagHex = ByteArrays.joinToString(messageTag.getBytes(), new ItemMapper(27));
        String recordHex = ByteArrays.joinToString(recordId, new ItemMapper(27));
        CircleDeliveryObjectKind objectKind = CircleDeliveryObjectKind.CONTENT;
        String peerLower = peerHex.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(peerLower, "toLowerCase(...)");
        String key = entryKey(objectKind, circleIdHex, tagHex, peerLower, recordHex);
        // An existing key can always be overwritten, but a new key needs room. For example, with
        // 4096 entries a new key returns false, while re-tracking an old key still writes.
        if (this.entries.containsKey(key) || this.entries.size() < 4096) {
            // Changes go to a copy so the live map changes only after persist succeeds.
            LinkedHashMap updated = new LinkedHashMap(this.entries);
            String peerLower2 = peerHex.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(peerLower2, "toLowerCase(...)");
            updated.put(key, new CircleDeliveryTarget(objectKind, circleIdHex, tagHex, peerLower2, recordHex, CircleDeliveryTargetStatus.QUEUED, nowMs));
            boolean persisted = persist(updated);
            if (persisted) {
                this.entries = updated;
            }
            return persisted;
        }
        return false;
    }

    /**
     * Tracks an EPOCH_KEY target whose object id is the hex form of the epoch; an epoch below 1
     * has no hex form and returns false. The clock is read before locking, and the tracker's
     * monitor is held across trackEntry.
     */
    public static boolean trackEpochKey(CircleDeliveryTracker tracker, CircleId circleId, long epoch, String peerHex, byte[] recordId) {
        long nowMs = System.currentTimeMillis();
        synchronized (tracker) {
            Intrinsics.checkNotNullParameter(circleId, "circleId");
            Intrinsics.checkNotNullParameter(peerHex, "peerHex");
            String epochHex = epochToHex(epoch);
            if (epochHex == null) {
                return false;
            }
            return tracker.trackEntry(CircleDeliveryObjectKind.EPOCH_KEY, circleId, epochHex, peerHex, recordId, nowMs);
        }
    }

    /**
     * Tracks an EPOCH_KEY_RECOVERY target whose object id is the lowercased request id, cut to its
     * first 32 characters. An id that fails requestIdPattern becomes null, which trackEntry
     * rejects.
     */
    public static boolean trackEpochKeyRecovery(CircleDeliveryTracker tracker, CircleId circleId, String requestIdHex, String peerHex, byte[] recordId) {
        long nowMs = System.currentTimeMillis();
        synchronized (tracker) {
            Intrinsics.checkNotNullParameter(circleId, "circleId");
            Intrinsics.checkNotNullParameter(requestIdHex, "requestIdHex");
            Intrinsics.checkNotNullParameter(peerHex, "peerHex");
            CircleDeliveryObjectKind objectKind = CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY;
            String requestIdLower = requestIdHex.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(requestIdLower, "toLowerCase(...)");
            String maybeRequestId = requestIdPattern.matches(requestIdLower) ? StringUtils.take(32, requestIdLower) : null;
            return tracker.trackEntry(objectKind, circleId, maybeRequestId, peerHex, recordId, nowMs);
        }
    }

    /**
     * Shared body of the two epoch-key track calls. It runs the same checks, key building,
     * capacity rule and copy-then-persist step as trackContent, but the object id arrives as text
     * and is used unchanged. It takes no lock, so it relies on the caller holding the tracker's
     * monitor, as both static callers do.
     */
    public final boolean trackEntry(CircleDeliveryObjectKind objectKind, CircleId circleId, String rawObjectIdHex, String peerHex, byte[] recordId, long nowMs) {
        if ((this.health != CircleDeliveryTrackerHealth.HEALTHY) || nowMs < 0L || rawObjectIdHex == null || !peerHexPattern.matches(peerHex) || !SetUtils.setOf(new Integer[]{8, 16}).contains(recordId.length)) {
            return false;
        }
        String circleIdHex = ByteArrays.joinToString(circleId.getBytes(), new ItemMapper(27));
        String peerLower = peerHex.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(peerLower, "toLowerCase(...)");
        String recordHex = ByteArrays.joinToString(recordId, new ItemMapper(27));
        String key = entryKey(objectKind, circleIdHex, rawObjectIdHex, peerLower, recordHex);
        if (this.entries.containsKey(key) || this.entries.size() < 4096) {
            LinkedHashMap updated = new LinkedHashMap(this.entries);
            updated.put(key, new CircleDeliveryTarget(objectKind, circleIdHex, rawObjectIdHex, peerLower, recordHex, CircleDeliveryTargetStatus.QUEUED, nowMs));
            boolean persisted = persist(updated);
            if (persisted) {
                this.entries = updated;
            }
            return persisted;
        }
        return false;
    }

    /**
     * Returns the EPOCH_KEY targets for one circle and epoch, sorted with CircleMemberMapper(14);
     * an epoch below 1 gives the empty list. Health is not checked, so a corrupt tracker returns
     * nothing from its empty table.
     */
    public final synchronized List epochKeyEntries(CircleId circleId, long epoch) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        String circleIdHex = ByteArrays.joinToString(circleId.getBytes(), new ItemMapper(27));
        String epochHex = epochToHex(epoch);
        if (epochHex == null) {
            return EmptyLists.EMPTY;
        }
        ArrayList<CircleDeliveryTarget> filtered = new ArrayList<CircleDeliveryTarget>();
        for (Object value : this.entries.values()) {
            CircleDeliveryTarget target = (CircleDeliveryTarget) value;
            if (target.kind == CircleDeliveryObjectKind.EPOCH_KEY && Intrinsics.areEqual(target.circleIdHex, circleIdHex) && Intrinsics.areEqual(target.objectIdHex, epochHex)) {
                filtered.add(target);
            }
        }
        Iterable sorted = ListUtils.sortedWith(filtered, new CircleMemberMapper(14));
        ArrayList<CircleDeliveryTarget> destination = new ArrayList<CircleDeliveryTarget>(CollectionSizes.collectionSizeOrDefault(sorted, 10));
        for (Object item : sorted) {
            CircleDeliveryTarget target = (CircleDeliveryTarget) item;
            Intrinsics.checkNotNull(target);
            destination.add(CircleDeliveryTarget.copy$default(target, 0L, 127));
        }
        return destination;
    }

    /**
     * Does the same filter, sort and copy pass as epochKeyEntries, here for CONTENT targets whose
     * object id is the text form of the given request tag, using CircleMemberMapper(16) as the
     * comparator.
     */
    public final synchronized ArrayList contentEntries(CircleId circleId, Tag16 requestTag) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        String circleIdHex = ByteArrays.joinToString(circleId.getBytes(), new ItemMapper(27));
        String tagHex = ByteArrays.joinToString(requestTag.getBytes(), new ItemMapper(27));
        ArrayList<CircleDeliveryTarget> filtered = new ArrayList<CircleDeliveryTarget>();
        for (Object value : this.entries.values()) {
            CircleDeliveryTarget target = (CircleDeliveryTarget) value;
            if (target.kind == CircleDeliveryObjectKind.CONTENT && Intrinsics.areEqual(target.circleIdHex, circleIdHex) && Intrinsics.areEqual(target.objectIdHex, tagHex)) {
                filtered.add(target);
            }
        }
        Iterable sorted = ListUtils.sortedWith(filtered, new CircleMemberMapper(16));
        ArrayList<CircleDeliveryTarget> destination = new ArrayList<CircleDeliveryTarget>(CollectionSizes.collectionSizeOrDefault(sorted, 10));
        for (Object item : sorted) {
            CircleDeliveryTarget target = (CircleDeliveryTarget) item;
            Intrinsics.checkNotNull(target);
            destination.add(CircleDeliveryTarget.copy$default(target, 0L, 127));
        }
        return destination;
    }

    /**
     * Finds a target by peer and message id. Unless it is already DELIVERED, it rewrites every
     * target that shares its kind, circle, object and peer through copy$default with the current
     * time, then persists. It returns true without writing when the match is DELIVERED. It returns
     * false when unhealthy, when either id fails its pattern, when nothing matches, or when the
     * write fails.
     */
    public static boolean retryDelivery(CircleDeliveryTracker tracker, String peerHex, String messageIdHex) {
        long nowMs = System.currentTimeMillis();
        synchronized (tracker) {
            Intrinsics.checkNotNullParameter(peerHex, "peerHex");
            Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
            // The patterns check the ids as given, before they are lowercased.
            if ((tracker.health != CircleDeliveryTrackerHealth.HEALTHY) || nowMs < 0L || !peerHexPattern.matches(peerHex) || !messageIdPattern.matches(messageIdHex)) {
                return false;
            }
            Map.Entry target = null;
            // Scans in insertion order and keeps the first target whose peer and message id match
            // the lowercased inputs, so when several kinds share both ids, only the earliest one
            // decides.
            for (Object item : tracker.entries.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String peerHexLower = peerHex.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(peerHexLower, "toLowerCase(...)");
                if (!((CircleDeliveryTarget) entry.getValue()).peerHex.equals(peerHexLower)) {
                    continue;
                }
                String messageIdLower = messageIdHex.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(messageIdLower, "toLowerCase(...)");
                if (Intrinsics.areEqual(((CircleDeliveryTarget) entry.getValue()).messageIdHex, messageIdLower)) {
                    target = entry;
                    break;
                }
            }
            if (target == null) {
                return false;
            }

            CircleDeliveryTarget found = (CircleDeliveryTarget) target.getValue();
            if (found.status == CircleDeliveryTargetStatus.DELIVERED) {
                return true;
            }
            LinkedHashMap updated = new LinkedHashMap(tracker.entries);
            // Every record for the same kind, circle, object and peer is updated together
            ArrayList matches = new ArrayList();
            for (Object item : updated.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                Intrinsics.checkNotNull(entry);
                CircleDeliveryTarget candidate = (CircleDeliveryTarget) entry.getValue();
                if (candidate.kind == found.kind && Intrinsics.areEqual(candidate.circleIdHex, found.circleIdHex) && Intrinsics.areEqual(candidate.objectIdHex, found.objectIdHex) && candidate.peerHex.equals(found.peerHex)) {
                    matches.add(entry);
                }
            }
            // Keys are collected first and written afterwards, so the map is never modified while
            // its entry set is being iterated.
            ArrayList<String> keys = new ArrayList<String>(CollectionSizes.collectionSizeOrDefault(matches, 10));
            for (Object item : matches) {
                keys.add((String) ((Map.Entry) item).getKey());
            }
            for (String key : keys) {
                CircleDeliveryTarget existing = (CircleDeliveryTarget) MapUtils.get(key, updated);
                Intrinsics.checkNotNull(existing);
                updated.put(key, CircleDeliveryTarget.copy$default(existing, nowMs, 31));
            }
            boolean persisted = tracker.persist(updated);
            if (persisted) {
                tracker.entries = updated;
            }
            return persisted;
        }
    }

    /**
     * Serialises the map passed in, not entries. The output is a v2 header followed by one record
     * per target, with fields joined by '|' after an empty leading field, for example
     * |CONTENT|circle|object|peer|message|QUEUED|123, all written in one store.write call. Because
     * the header is always v2, a v1 store is rewritten in the v2 layout on its first successful
     * change. Any exception is swallowed and reported only as false.
     */
    public final boolean persist(LinkedHashMap updated) {
        boolean written = false;
        try {
            List lines = MutableLists.mutableListOf(new String[]{"circle-delivery-v2"});
            Collection values = MapUtils.copyOf(updated).values();
            for (Object item : values) {
                CircleDeliveryTarget target = (CircleDeliveryTarget) item;
                StringBuilder line = new StringBuilder().append("").append('|').append(target.kind.name()).append('|');
                line.append(target.circleIdHex).append('|');
                line.append(target.objectIdHex).append('|');
                line.append(target.peerHex).append('|');
                line.append(target.messageIdHex).append('|');
                line.append(target.status.name()).append('|');
                line.append(target.updatedAtMs);
                lines.add(line.toString());
            }

            this.store.write(ListUtils.joinToString(lines, "\n", null, "\n", null, 58));
            written = true;
        } catch (Exception exception) {
        }

        return written;
    }

    /**
     * Joins the kind name and the four ids with ':', for example CONTENT:c:o:p:m. The loader and
     * the track methods all depend on this single form to detect duplicates and replacements.
     */
    public static String entryKey(CircleDeliveryObjectKind objectKind, String circleIdHex, String objectIdHex, String peerHex, String messageIdHex) {
        return objectKind.name() + ':' + circleIdHex + ':' + objectIdHex + ':' + peerHex + ':' + messageIdHex;
    }

    /**
     * Returns null for epochs below 1, and callers treat that as no entry. Positive epochs are
     * formatted in base 16 and padded against a sixteen-zero filler, so trackEpochKey and
     * epochKeyEntries derive the same text for the same epoch.
     */
    public static String epochToHex(long epoch) {
        if (epoch < 1L) {
            return null;
        }
        CharUtil.requireRadix(16);
        String leftPad = strings.StringBuilders.leftPad("0000000000000000", StringUtils.pad(16, NumberFormatter.toRadixString(16, epoch)));
        return leftPad;
    }

    static {
        // The four validators are built once when the class loads and are shared by every tracker.
        peerHexPattern = new MergeConfig("");
        messageIdPattern = new MergeConfig("");
        requestIdPattern = new MergeConfig("");
        circleIdPattern = new MergeConfig("");
    }
}
