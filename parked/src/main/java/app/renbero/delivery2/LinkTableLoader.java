/*
 * Parses a text blob from a SecureBlobStore into a map of links keyed server>client, and drops the
 * whole table on any bad row. The constructor reads once, filters the lines, then checks each row
 * in a fixed order: prefix, both ids, timestamp, hit count. The first failure leaves an empty map.
 * reload erases the stored blob, and serialize turns a map back into text.
 */
package app.renbero.delivery2;

import windowing.EmptyMaps;
import windowing.ListUtils;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.functions.IndexedLambda;
import app.renbero.internal.Longs;
import app.renbero.links.LinkEntry;
import app.renbero.regex.RegexPattern;
import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;
import app.renbero.sequences.FilteringIterator;
import app.renbero.sequences.FilteringSequence;
import app.renbero.sequences.Sequences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Loads the persisted link table. Each row has the form
 * {@code v1|hexId|hexId|timestamp|count}.
 */
public final class LinkTableLoader {
    public static final RegexPattern shortHexPattern = new RegexPattern("[0-9a-f]{16}");
    public final SecureBlobStore reader;
    /**
     * Holds either the parsed LinkedHashMap or EmptyMaps.INSTANCE, so it is typed Object; shown
     * code replaces it whole rather than mutating it.
     */
    public Object entries;

    public LinkTableLoader(SecureBlobStore reader) {
        this.reader = reader;
        LinkedHashMap black = new LinkedHashMap();
        FilteringSequence result = Sequences.filter(
                StringUtils.lineSequence(reader.read()),
                new IndexedLambda(27)
        );
        FilteringIterator it2 = new FilteringIterator(result);
        // Any malformed row empties the whole table.
        while (it2.hasNext()) {
            String rawLine = (String) it2.next();
            List parts = StringUtils.split(rawLine, new char[]{'|'}, 0, 6);
            // Rows need exactly five fields whose first is the literal v1; for example
            // v1|00112233aabbccdd|0123456789abcdef|5000|3 passes this step.
            if (parts.size() != 5 || !Objects.equals(parts.get(0), "v1")) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            String raw = (String) parts.get(1);
            // Ids are lowercased before the pattern check, so uppercase hex in storage is accepted
            // and kept in lowercase.
            String server2 = (String) (raw = raw.toLowerCase(Locale.ROOT));
            String serverIdentity = shortHexPattern.matches(raw) ? raw : null;
            if (serverIdentity == null) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            String client = (String) parts.get(2);
            String client2 = (String) (client = client.toLowerCase(Locale.ROOT));
            Integer positiveHitCount = null;
            String clientIdentity2 = shortHexPattern.matches(client) ? client : null;
            // A link from an id to itself counts as malformed.
            if (clientIdentity2 == null || server2.equals(clientIdentity2)) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            String timestampField = (String) parts.get(3);
            Long timestamp = StringUtils2.toLongOrNull(timestampField);
            if (timestamp == null) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            // A negative timestamp fails the same way as an unparseable one; zero is accepted.
            if (timestamp.longValue() < 0L) {
                timestamp = null;
            }
            if (timestamp == null) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            long ts = timestamp.longValue();
            String rawHit = (String) parts.get(4);
            Integer hitCount = StringUtils2.toIntOrNull(rawHit);
            if (hitCount == null) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            // Only a hit count of at least 1 is kept; 0 or a negative count rejects the table.
            if (hitCount.intValue() > 0) {
                positiveHitCount = hitCount;
            }
            if (positiveHitCount == null) {
                this.entries = EmptyMaps.INSTANCE;
                return;
            }
            int hitCount2 = positiveHitCount;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(server2);
            stringBuilder.append('>');
            stringBuilder.append(client2);
            // For the example row the key is 00112233aabbccdd>0123456789abcdef with count 3 and
            // timestamp 5000; a repeated pair overwrites the earlier entry but keeps its first
            // position in iteration order.
            black.put(stringBuilder.toString(), new LinkEntry(hitCount2, ts, server2, client2));
            // Counts distinct pairs after the put, so the 2049th distinct pair triggers the
            // discard while repeated pairs never add to the count.
            if (black.size() <= 2048) continue;
            // A table with more than 2048 rows is discarded.
            this.entries = EmptyMaps.INSTANCE;
            return;
        }
        this.entries = black;
    }

    /**
     * Writes an empty string to the store, then empties the in-memory map; if the write throws a
     * RuntimeException it returns false and leaves entries unchanged.
     */
    public synchronized boolean reload() {
        try {
            reader.write("");
            this.entries = EmptyMaps.INSTANCE;
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * Sorts entries with a comparator built from two IndexedLambda key selectors, formats each
     * through IndexedLambda(26) and joins them with newlines; a non-empty map also passes a
     * newline in the following argument.
     */
    public static String serialize(LinkedHashMap<String, LinkEntry> entries) {
        return ListUtils.joinToString(
                ListUtils.sortedWith(
                        entries.values(),
                        Longs.compareBy(new IndexedLambda(24), new IndexedLambda(25))
                ),
                "\n",
                null,
                entries.isEmpty() ? "" : "\n",
                new IndexedLambda(26),
                26
        );
    }
}
