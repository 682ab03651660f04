package app.chat;

import kotlin.jvm.internal.Intrinsics;

/**
 * One record of the later chat's ranked store (app.chat.RecordStore, which reads and writes it as
 * the line "v1|rank|idHex|base64(value)"): a 32-hex id, a non-negative rank that orders the records
 * (SortComparator kinds 9 and 10) and the text, the tie-breaker (ChainedComparator kinds 17, 18).
 * Written from those callers and TaskRunnable/ItemMapper, which remove by idHex and map to value.
 */
public final class RankedValue {
    public final String idHex;
    public final long rank;
    public final String value;

    public RankedValue(String idHex, long rank, String value) {
        // Null id or value is rejected here, so equals and hashCode can use both fields without
        // checks.
        Intrinsics.checkNotNullParameter(idHex, "idHex");
        Intrinsics.checkNotNullParameter(value, "value");
        this.idHex = idHex;
        this.rank = rank;
        this.value = value;
    }

    /** The store compares whole lists before writing, so records compare by all three fields. */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RankedValue)) {
            return false;
        }
        RankedValue other = (RankedValue) obj;
        return this.rank == other.rank && this.idHex.equals(other.idHex) && this.value.equals(other.value);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, so equal records hash equally. Long.hashCode folds in
        // the high 32 bits of rank.
        return (this.idHex.hashCode() * 31 + Long.hashCode(this.rank)) * 31 + this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "RankedValue(idHex=" + this.idHex + ", rank=" + this.rank + ", value=" + this.value + ")";
    }
}
