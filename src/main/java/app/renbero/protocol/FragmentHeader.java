/*
 * Immutable value for one fragment: the fragment id bytes, this piece's index, the total count,
 * the packet type it was split from, and the chunk bytes. The arrays are stored and returned
 * exactly as passed, without copying. equals, hashCode and toString all treat the arrays by their
 * contents.
 */
package app.renbero.protocol;

import java.util.Arrays;

public final class FragmentHeader {
    private final byte[] fragmentId;
    private final byte[] chunk;
    private final int index;
    private final PacketType originalType;
    private final int total;

    public FragmentHeader(byte[] fragmentId, int index, int total, PacketType originalType, byte[] chunk) {
        this.fragmentId = fragmentId;
        this.index = index;
        this.total = total;
        this.originalType = originalType;
        this.chunk = chunk;
    }

    @Override // java.lang.Object
    public boolean equals(Object out) {
        if (this == out) {
            return true;
        }
        if (!(out instanceof FragmentHeader)) {
            return false;
        }
        // Byte arrays are compared element by element, so two headers built from distinct but
        // equal arrays are equal. originalType is an enum constant, so comparing it by identity is
        // enough.
        return Arrays.equals(this.fragmentId, ((FragmentHeader) out).fragmentId) && this.index == ((FragmentHeader) out).index && this.total == ((FragmentHeader) out).total && this.originalType == ((FragmentHeader) out).originalType && Arrays.equals(this.chunk, ((FragmentHeader) out).chunk);
    }

    public final byte[] getChunk() {
        return this.chunk;
    }

    public final byte[] getFragmentId() {
        return this.fragmentId;
    }

    public final int getIndex() {
        return this.index;
    }

    public final PacketType getOriginalType() {
        return this.originalType;
    }

    public final int getTotal() {
        return this.total;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds the same five fields as equals, using the usual multiplier of 31, so equal headers
        // always hash equally. originalType.hashCode() is called directly, so a null type throws
        // NullPointerException here even though equals accepts it.
        return (((((((Arrays.hashCode(this.fragmentId) * 31) + this.index) * 31) + this.total) * 31) + this.originalType.hashCode()) * 31) + Arrays.hashCode(this.chunk);
    }

    @Override // java.lang.Object
    public String toString() {
        // Arrays print as bracketed lists: a chunk holding the bytes 1 and 2 appears as chunk=[1,
        // 2].
        String destination = Arrays.toString(this.fragmentId);
        int index = this.index;
        int total = this.total;
        PacketType packetType = this.originalType;
        String name = Arrays.toString(this.chunk);
        StringBuilder outRecord = new StringBuilder("FragmentHeader(fragmentId=");
        outRecord.append(destination);
        outRecord.append(", index=");
        outRecord.append(index);
        outRecord.append(", total=");
        outRecord.append(total);
        outRecord.append(", originalType=");
        outRecord.append(packetType);
        outRecord.append(", chunk=");
        return outRecord.append(name).append(")").toString();
    }
}
