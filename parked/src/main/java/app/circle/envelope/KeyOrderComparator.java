/*
 * Provides a Comparator whose kind, fixed at construction, decides how both arguments are cast:
 * kind 0 expects map entries keyed by CircleId2, and any other kind expects CircleMemberRef. Both
 * branches turn the id bytes into text with a Callback(5) transform and compare the two strings,
 * so the order follows that text.
 */
package app.circle.envelope;

import app.circle.CircleId2;
import collections.ArrayUtils;
import app.renbero.internal.Longs;

import java.util.Comparator;
import java.util.Map;

/** Orders circle map entries (kind 0) or circle state summaries (other kinds) by their circle id encoded as text. */
public final class KeyOrderComparator implements Comparator {
    public final int kind;

    public final ByteArrays delegate;

    public KeyOrderComparator(ByteArrays byteArrays, int i) {
        this.kind = i;
        this.delegate = byteArrays;
    }

    /**
     * Passing elements that do not fit the kind throws ClassCastException. Equal texts compare as
     * 0.
     */
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                Map.Entry entry2 = (Map.Entry) obj2;
                ByteArrays byteArraysB = this.delegate;
                byte[] bArr = ((CircleId2) entry.getKey()).toBytes();
                byteArraysB.getClass();
                return Longs.compareValues(ArrayUtils.joinToString(bArr, new Callback(5)), ArrayUtils.joinToString(((CircleId2) entry2.getKey()).toBytes(), new Callback(5)));
            default:
                byte[] bArr2 = ((CircleMemberRef) obj).circleId.toBytes();
                this.delegate.getClass();
                return Longs.compareValues(ArrayUtils.joinToString(bArr2, new Callback(5)), ArrayUtils.joinToString(((CircleMemberRef) obj2).circleId.toBytes(), new Callback(5)));
        }
    }
}
