/*
 * Wraps many unrelated one-argument functions behind one Function1, choosing the function from the
 * variant fixed at construction. Most variants turn a single byte into two lowercase hex
 * characters, using one of several equivalent techniques. The others test strings for being
 * non-empty, extract keys, write pipe-separated text lines for seen entries, records and bindings,
 * make random bytes or ints, or turn a channel state's enabled peers into reconnect descriptors.
 * invoke casts its argument to the type the chosen branch expects.
 */
package app.circle;

import app.browser.BrowserReconnectPeer;
import app.browser.ChannelState;
import app.browser.EntryComparator;
import app.browser.Hex;
import app.browser.PeerEntry;

import app.renbero.dedup.SeenEntry;
import app.renbero.dedup.SeenOrigin;

import app.renbero.protocol.HexKt;

import app.events.Keyed;

import app.records.Binding;
import app.records.Record;

import chars.ByteHex;
import chars.Radix;

import collections.CollectionsKt;
import collections.CollectionsKt___CollectionsKt;

import functions.Function1;

import intrinsics.Intrinsics;

import lists.Lists;

import random.RandomSource;

import strings.Concat;

import text.Padding;

import tuples.Pair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// Several small functions share this class; the variant picks which one runs.
public final class ValueFormatter implements Function1 {
    /**
     * Read on every call to invoke and never changed, so one instance always runs the same branch.
     */
    public final int variant;

    public ValueFormatter(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object o) {
        // A wrong argument type throws ClassCastException, and a null passed to a byte branch
        // throws NullPointerException when it is unboxed.
        switch (variant) {
            case 0:
                {
                    // Masking with 0xff turns the signed byte into 0..255, so no minus sign
                    // appears: byte -10 becomes 246, giving "f6", and byte 5 gives "5", which
                    // padStart widens to two characters.
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            // Same as variant 0, as are variants 4, 7, 8, 15 and 16.
            case 1:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 2:
                {
                    // Returns true for any non-empty string; variant 3 behaves the same.
                    String s = (String) o;
                    Intrinsics.checkNotNullParameter(s, "it");
                    return s.length() > 0;
                }
            case 3:
                {
                    String s = (String) o;
                    Intrinsics.checkNotNullParameter(s, "it");
                    return s.length() > 0;
                }
            case 4:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 5:
                Intrinsics.checkNotNullParameter((String) o, "it");
                // Each call returns a new AtomicLong that starts at zero; the string argument is
                // only checked for null.
                return new AtomicLong();
            case 6:
                {
                    Keyed keyed = (Keyed) o;
                    Intrinsics.checkNotNullParameter(keyed, "it");
                    return keyed.key;
                }
            case 7:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 8:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 9:
                {
                    // Writes six pipe-joined fields: "NOR1", id, firstSeen, lastSeen, the origin
                    // kind name, and the detail, or "-" when the detail is null. For example, id
                    // "a", firstSeen 1, lastSeen 2, kind name K and no detail give
                    // "NOR1|a|1|2|K|-".
                    SeenEntry entry = (SeenEntry) o;
                    Intrinsics.checkNotNullParameter(entry, "entry");
                    String first = String.valueOf(entry.firstSeen);
                    String last = String.valueOf(entry.lastSeen);
                    SeenOrigin origin = entry.origin;
                    String kindName = origin.kind.name();
                    String detail = origin.detail;
                    String detailText = detail == null ? "-" : detail;
                    return CollectionsKt___CollectionsKt.joinToString(Lists.listOf(new String[]{"NOR1", entry.id, first, last, kindName, detailText}), "|", null, null, null, 62);
                }
            case 10:
                {
                    // With a Byte argument, %02x prints negatives as their unsigned value, so -10
                    // gives "f6" and 5 gives "05"; variants 24 and 28 and the default branch do
                    // the same.
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
            case 11:
                {
                    // Allocates exactly the requested count and fills it from a new SecureRandom;
                    // a count of zero yields an empty array, and a negative count throws
                    // NegativeArraySizeException.
                    byte[] bytes = new byte[((Integer) o).intValue()];
                    new SecureRandom().nextBytes(bytes);
                    return bytes;
                }
            case 12:
                {
                    ChannelState state = (ChannelState) o;
                    Intrinsics.checkNotNullParameter(state, "state");
                    // Only entries whose PeerEntry is enabled are kept; they are then sorted with
                    // EntryComparator(0) and mapped one-to-one to BrowserReconnectPeer objects.
                    Iterable entries = (Iterable) state.peers.entrySet();
                    ArrayList enabledEntries = new ArrayList<>();
                    for (Object element : entries) {
                        if (((PeerEntry) ((Map.Entry) element).getValue()).enabled) {
                            enabledEntries.add(element);
                        }
                    }
                    Iterable sorted = CollectionsKt___CollectionsKt.sortedWith(enabledEntries, new EntryComparator(0));
                    ArrayList peers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                    for (Map.Entry entry : (Iterable<Map.Entry>) sorted) {
                        String key = (String) entry.getKey();
                        PeerEntry value = (PeerEntry) entry.getValue();
                        byte[] keyBytes = Hex.decodeKey(key);
                        long lastSeen = value.lastSeen;
                        byte[] tagBytes = null;
                        String keyHex = value.keyHex;
                        // keyHex and tagHex are optional and stay null when absent; otherwise they
                        // are decoded to half their character count in bytes, so "0a1b" gives 2
                        // bytes.
                        byte[] keyHexBytes = keyHex != null ? Hex.decodeHex(keyHex.length() / 2, keyHex) : null;
                        String tagHex = value.tagHex;
                        if (tagHex != null) {
                            tagBytes = Hex.decodeHex(tagHex.length() / 2, tagHex);
                        }
                        // The enabled flag passed here is always true, because disabled entries
                        // were filtered out above.
                        peers.add(new BrowserReconnectPeer(keyBytes, lastSeen, value.enabled, keyHexBytes, tagBytes));
                    }
                    return peers;
                }
            case 13:
                {
                    Map.Entry entry = (Map.Entry) o;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    // Returns the first part of the entry's Pair key as a Comparable; variant 14
                    // returns the second part.
                    return (Comparable) ((Pair) entry.getKey()).first;
                }
            case 14:
                {
                    Map.Entry entry = (Map.Entry) o;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    return (Comparable) ((Pair) entry.getKey()).second;
                }
            case 15:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 16:
                {
                    int value = ((Byte) o).byteValue() & 0xff;
                    Radix.check(16);
                    String s = Integer.toString(value, 16);
                    Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                    return Padding.padStart(2, s);
                }
            case 17:
                {
                    byte byteValue = (Byte) o;
                    // Masking before the shift keeps the index within 0..15: byte -1 gives indices
                    // 15 and 15, so "ff", while -1 >>> 4 without the mask would index far past the
                    // table. Variant 21 is identical.
                    return "" + "0123456789abcdef".charAt((byteValue & 0xff) >>> 4)
                            + "0123456789abcdef".charAt(byteValue & 0xf);
                }
            case 18:
                // Variants 18, 19 and 20 hand the formatting to ByteHex.format and pad the result
                // to two characters.
                return Padding.padStart(2, ByteHex.format((Byte) o));
            case 19:
                return Padding.padStart(2, ByteHex.format((Byte) o));
            case 20:
                return Padding.padStart(2, ByteHex.format((Byte) o));
            case 21:
                {
                    byte byteValue = (Byte) o;
                    return "" + "0123456789abcdef".charAt((byteValue & 0xff) >>> 4)
                            + "0123456789abcdef".charAt(byteValue & 0xf);
                }
            case 22:
                {
                    Record record = (Record) o;
                    Intrinsics.checkNotNullParameter(record, "e");
                    String senderHex = HexKt.toHex(record.senderKey);
                    String recipientHex = HexKt.toHex(record.recipientKey);
                    String kindName = record.kind.name();
                    String statusName = record.status.name();
                    String digestHex = HexKt.toHex(record.digest);
                    // The order of the appends fixes the line as
                    // "v3|sender|recipient|sequence|timestamp|kind|status|digest", with both keys
                    // and the digest hex-encoded.
                    return Concat.builderOf("v3|", senderHex, "|", recipientHex, "|").append(record.sequence).append("|").append(record.timestamp).append("|").append(kindName)
                            .append("|").append(statusName).append("|").append(digestHex).toString();
                }
            case 23:
                {
                    Binding binding = (Binding) o;
                    Intrinsics.checkNotNullParameter(binding, "it");
                    // Gives "v1|localHex|remoteHex|timestamp".
                    return Concat.builderOf("v1|", HexKt.toHex(binding.localKey), "|", HexKt.toHex(binding.remoteKey), "|").append(binding.timestamp).toString();
                }
            case 24:
                {
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
            case 25:
                Intrinsics.checkNotNullParameter(o, "it");
                // If nextInt(bound) returns 0 to bound-1, the result lies between 65536 and
                // 2147483647, so adding 65536 never overflows int.
                return RandomSource.DEFAULT.nextInt(2147418112) + 65536;
            case 26:
                // True only for a null argument.
                return o == null;
            case 27:
                // Variant 27 hands its argument back unchanged through the shared return below.
                break;
            case 28:
                {
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    // Replaces o and falls through to the shared return, so the result matches
                    // variant 10.
                    o = String.format("%02x", Arrays.copyOf(args, 1));
                    break;
                }
            default:
                {
                    // Any variant not listed above, negatives included, formats its byte as two
                    // hex digits.
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
        }
        return o;
    }
}
