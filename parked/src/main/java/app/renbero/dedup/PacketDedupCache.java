/*
 * Caches broadcast MESSAGE packets by key so that each one is accepted only once. For each new
 * packet, remember stores its encoded bytes along with the time the clock gave when it was cached.
 * Each remember call first drops entries cached more than six hours ago. After inserting, it trims
 * the map back to 1000 entries. Both synchronized methods share the access-ordered map, and
 * evictExpired runs inside remember while its lock is held.
 */
package app.renbero.dedup;

import app.renbero.cache.Cache;
import app.renbero.internal.PacketKeys;

import app.renbero.protocol.BinaryProtocol;
import app.renbero.protocol.RenbeRoPacket;
import app.renbero.protocol.PacketType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PacketDedupCache {
    /**
     * The value from invoke() is read as a millisecond time. It is compared against cachedAtMs and
     * the six-hour cutoff.
     */
    public final H6.a_2 clock;
    // Access-ordered map from packet key to cached packet.
    public final LinkedHashMap entries;

    public PacketDedupCache() {
        Cache default_ = new Cache(5);
        this.clock = default_;
        this.entries = new LinkedHashMap(1000, 0.75f, true);
    }

    public final synchronized boolean remember(RenbeRoPacket packet) {
        Intrinsics.checkNotNullParameter(packet, "packet");
        if (packet.getType() != PacketType.MESSAGE) {
            return false;
        }
        // Only broadcast messages are cached.
        byte[] recipientId = packet.getRecipientId();
        // A null recipient counts as broadcast, the same as the broadcast id does. Any other
        // recipient is treated as a direct packet and is never cached.
        if (recipientId != null && !Arrays.equals(recipientId, RenbeRoPacket.Companion.getBROADCAST_ID())) {
            return false;
        }
        // Expiry runs before the key lookup. An old entry with the same key is therefore dropped
        // first, and the packet is cached again with a fresh time.
        evictExpired();
        String key = PacketKeys.keyOf(packet);
        if (this.entries.containsKey(key)) {
            return false;
        }
        byte[] encoded = BinaryProtocol.INSTANCE.encode(packet);
        // cachedAtMs comes from the clock, not from the packet's own timestamp. Expiry therefore
        // measures how long the entry has been cached, whatever time the sender wrote.
        this.entries.put(key, new CachedPublicPacket(key, encoded, packet.getTimestampMs(), ((Number) this.clock.invoke()).longValue()));
        // Each pass removes one key until the size is back at the 1000 cap. After a single insert
        // this is normally one pass.
        while (this.entries.size() > 1000) {
            Set<Map.Entry> entrySet = this.entries.entrySet();
            Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
            Object k = ((Map.Entry) t6.m_2.z((Iterable) entrySet)).getKey();
            Intrinsics.checkNotNullExpressionValue(k, "<get-key>(...)");
            this.entries.remove((String) k);
        }
        return true;
    }

    public final synchronized void clear() {
        this.entries.clear();
    }

    public final void evictExpired() {
        // Drops entries cached more than six hours ago.
        long cutoff = ((Number) this.clock.invoke()).longValue() - 21600000L;
        // Removing through the iterator lets entries be deleted during the walk without a
        // ConcurrentModificationException. With a clock of 30,000,000 the cutoff is 8,400,000. An
        // entry cached at 8,399,999 is removed, and one cached at exactly 8,400,000 stays because
        // the test is strict.
        Iterator it = this.entries.entrySet().iterator();
        while (it.hasNext()) {
            if (((CachedPublicPacket) ((Map.Entry) it.next()).getValue()).cachedAtMs < cutoff) {
                it.remove();
            }
        }
    }

}
