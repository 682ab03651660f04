/*
 * Wraps a LinkedHashMap of named fields that typed getters read. The same map also serves
 * tryAcquire as a per-endpoint record of last use times. tryAcquire lets each endpoint through
 * once per 30 seconds and trims the map to 64 entries.
 */
package app.renbero.lan;

import kotlin.collections.CollectionsKt;
import java.util.LinkedHashMap;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class SealedRecord {
    public final LinkedHashMap fields;

    public SealedRecord() {
        this(new LinkedHashMap());
    }

    public SealedRecord(LinkedHashMap fields) {
        this.fields = fields;
    }

    public long getExpiresAt() {
        Object value = fields.get("expiresAt");
        Long expiresAt;
        // Only a Long counts here. An Integer or a string stored under "expiresAt" is treated as
        // missing and throws IllegalStateException.
        if (value instanceof Long) {
            expiresAt = (Long) value;
        } else {
            expiresAt = null;
        }
        if (expiresAt == null) {
            throw new IllegalStateException("missing integer field");
        }
        return expiresAt;
    }

    public String getCiphertext() {
        Object value = fields.get("ciphertext");
        String ciphertext;
        if (value instanceof String) {
            ciphertext = (String) value;
        } else {
            ciphertext = null;
        }
        if (ciphertext == null) {
            throw new IllegalStateException("missing string field");
        }
        return ciphertext;
    }

    /**
     * Returns false when the endpoint was recorded less than 30000 ms before now, for example last
     * 10000 and now 39999. At now 40000, or when now is earlier than last, it records now and
     * returns true.
     */
    public final boolean tryAcquire(long now, String endpointKey) {
        Intrinsics.checkNotNullParameter(endpointKey, "endpointKey");
        LinkedHashMap<String, Long> seen = this.fields;
        Long last = seen.get(endpointKey);
        if (last != null) {
            long lastTime = last.longValue();
            if (now >= lastTime && now - lastTime < 30000) {
                return false;
            }
        }
        // Removing before put moves the key to the tail, so the oldest entry stays at the head and
        // is the one evicted below.
        seen.remove(endpointKey);
        seen.put(endpointKey, now);
        // evict the oldest entries beyond 64
        while (seen.size() > 64) {
            Set<String> keys = seen.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            seen.remove(CollectionsKt.first((Iterable) keys));
        }
        return true;
    }
}
