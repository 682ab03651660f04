/*
 * Keeps one LinkedHashMap that serves two purposes. First, it records when string keys were last
 * seen: filterFreshKeys and recordKey use it to pick at most 8 keys not seen in the last 2
 * seconds, and to cap the map at 8192 entries. Second, it caches element batches keyed by their
 * first key: cacheIfAbsent fills it and mergeEntries flattens it into one batch. An instance must
 * be used in only one of these ways, because each path casts the map's keys and values to its own
 * types.
 */
package app.renbero.lan;

import app.renbero.batch.ElementBatch;
import app.renbero.internal.LongArrays;
import app.renbero.internal.LongPreconditions;
import app.renbero.util.ListUtils;
import app.sorting.ChainedComparator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class SeenKeyCache {
    public final LinkedHashMap entries;

    /**
     * Argument 1 makes an access-ordered map, so lookups in filterFreshKeys also move a key to the
     * tail and delay its eviction. Argument 2 and any other value give insertion order.
     */
    public SeenKeyCache(int i) {
        switch (i) {
            case 1:
                entries = new LinkedHashMap(0, 0.75f, true);
                return;
            case 2:
                entries = new LinkedHashMap();
                return;
            default:
                entries = new LinkedHashMap();
                return;
        }
    }

    public static List filterFreshKeys(SeenKeyCache cache, List keys, long now) {
        Iterable candidates = ListUtils.asIterable(keys);
        ArrayList freshKeys = new ArrayList();
        for (Object key : candidates) {
            String string = (String) key;
            Long last = (Long) cache.entries.get(string);
            // skip keys recorded less than 2 seconds ago
            if (last != null && now >= last && now - last < 2000L) {
                // A recorded time later than now does not count as recent, so that key is kept.
                // For example, with last at 1000, now 2500 skips the key while now 3000 keeps it.
                continue;
            }
            freshKeys.add(key);
        }
        // The order comes from a ChainedComparator built with this cache, and only the first 8
        // sorted fresh keys are returned and recorded. Keys are recorded only after selection, so
        // a key listed twice in one call can be returned twice.
        List selected = ListUtils.take(ListUtils.sorted(freshKeys, new ChainedComparator(cache, 1)), 8);
        Iterator iterator = selected.iterator();
        while (iterator.hasNext()) {
            cache.recordKey(now, (String) iterator.next());
        }
        return selected;
    }

    /**
     * Ignores a batch with no keys. Otherwise the first batch stored under a given first key
     * stays, and later batches with the same first key are dropped.
     */
    public final void cacheIfAbsent(ElementBatch batch) {
        long[] keys = batch.keys;
        if (keys.length > 0) {
            LinkedHashMap<Long, ElementBatch> m = entries;
            if (!m.containsKey(Long.valueOf(keys[0]))) {
                m.put(Long.valueOf(batch.keys[0]), batch);
            }
        }
    }

    /**
     * Concatenates the values, offsets, lengths and keys of every cached batch in map order. For
     * example, batches with 3 and 5 values give 8 values, with the second batch's values starting
     * at index 3. Offsets are concatenated unchanged.
     */
    public final ElementBatch mergeEntries() {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        for (ElementBatch batch : (Collection<ElementBatch>) entries.values()) {
            arrayList.add(batch.values);
            arrayList2.add(batch.offsets);
            arrayList3.add(batch.lengths);
            arrayList4.add(batch.keys);
        }
        int[][] valueArrays = (int[][]) arrayList.toArray(new int[arrayList.size()][]);
        // The size is summed as a long, and the int cast is compared with it, so that checkFits
        // learns when the total exceeds the int range instead of the count silently wrapping.
        long intsSize = 0L;
        for (int[] sub : valueArrays) {
            intsSize += (long) sub.length;
        }
        int total = (int) intsSize;
        LongPreconditions.checkFits(intsSize, "the total number of elements (%s) in the arrays must fit in an int", intsSize == total);
        int[] flatValues = new int[total];
        int idx = 0;
        for (int[] sub2 : valueArrays) {
            System.arraycopy(sub2, 0, flatValues, idx, sub2.length);
            idx += sub2.length;
        }
        long[] flatOffsets = LongArrays.flatten((long[][]) arrayList2.toArray(new long[arrayList2.size()][]));
        long[] flatLengths = LongArrays.flatten((long[][]) arrayList3.toArray(new long[arrayList3.size()][]));
        long[] flatKeys = LongArrays.flatten((long[][]) arrayList4.toArray(new long[arrayList4.size()][]));
        return new ElementBatch(flatValues, flatOffsets, flatLengths, flatKeys);
    }

    public final void recordKey(long now, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        LinkedHashMap<String, Long> seen = this.entries;
        // Removing first makes put append the key at the tail, so the head holds the oldest record
        // and the loop below evicts from there.
        seen.remove(key);
        seen.put(key, now);
        // evict the oldest entries beyond 8192
        while(seen.size() > 8192) {
            Set keySet = seen.keySet();
            Intrinsics.checkNotNullExpressionValue((Object)keySet, "<get-keys>(...)");
            seen.remove(ListUtils.first((Iterable)keySet));
        }
    }
}
