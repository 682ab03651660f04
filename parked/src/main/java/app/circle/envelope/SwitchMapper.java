/*
 * Single Function1 whose behaviour is picked by the kind number given at construction, so one
 * class serves as many small lambdas. invoke switches on kind and casts the argument to the type
 * that branch expects. The branches cover formatting a byte as two hex digits, SHA-256 hashing,
 * detecting chunk files and parsing their index, sort keys for stored incoming transfers,
 * filtering peers by address, selecting and serializing key entries, and dropping blank strings or
 * empty peer groups. Any exception, checked ones included, is rethrown unwrapped through rethrow.
 */
package app.circle.envelope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.transfer.FilePreparationProgress;
import app.renbero.transfer.FileVault;
import app.renbero.transfer.StoredIncomingTransfer;
import app.circle.CircleEntry;
import collections.ListUtils;
import keys.KeyEntry;
import peer.AddressMatcher;
import peer.PeerGroup;
import registry.PeerEntry;
import text.StringParsing;
import app.renbero.regex.StringUtils;
import text.TextPattern;
import util.ArrayUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

public final class SwitchMapper implements Function1 {
    /**
     * Kinds 0 to 28 have their own branch; any other value falls to the default, which expects a
     * PeerGroup.
     */
    public final int kind;

    public SwitchMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // Starts false so kinds 9 and 12 return false for anything that is not a regular file
            // with a matching chunk name.
            boolean isChunkFile = false;
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    // With a Byte argument, %02x pads to two digits and formats negatives as
                    // unsigned, so 10 becomes 0a and -1 becomes ff; kinds 1, 5, 7, 11, 19, 20, 23
                    // and 28 do the same.
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 1:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 2:
                    // Kinds 2, 3 and 4 behave identically, copying the entry's values into a list.
                    CircleEntry circleEntry = (CircleEntry) obj;
                    Intrinsics.checkNotNullParameter(circleEntry, "it");
                    return ListUtils.toList(circleEntry.values);
                case 3:
                    CircleEntry circleEntry2 = (CircleEntry) obj;
                    Intrinsics.checkNotNullParameter(circleEntry2, "it");
                    return ListUtils.toList(circleEntry2.values);
                case 4:
                    CircleEntry circleEntry3 = (CircleEntry) obj;
                    Intrinsics.checkNotNullParameter(circleEntry3, "it");
                    return ListUtils.toList(circleEntry3.values);
                case 5:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 6:
                    byte[] bytes = (byte[]) obj;
                    Intrinsics.checkNotNullParameter(bytes, "it");
                    // MessageDigest instances are not shared, so a fresh one is made per call; the
                    // result is 32 bytes, and getInstance's checked exception escapes through
                    // rethrow.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    return digest;
                case 7:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 8:
                    return NoiseCrypto.formatByte((Byte) obj);
                case 9:
                    File file = (File) obj;
                    // Kind 9 skips the null check that kind 12 makes, but both return true only
                    // for a regular file whose name matches FileVault.CHUNK_FILE_PATTERN.
                    if (file.isFile()) {
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        if (FileVault.CHUNK_FILE_PATTERN.matches(name)) {
                            isChunkFile = true;
                        }
                    }
                    return Boolean.valueOf(isChunkFile);
                case 10:
                    String name2 = ((File) obj).getName();
                    Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                    // Strips the .cfc suffix and parses the rest as an integer, so a file named
                    // 12.cfc maps to 12.
                    return StringParsing.toIntOrNull(StringUtils.removeSuffix(name2, ".cfc"));
                case 11:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 12:
                    File file2 = (File) obj;
                    Intrinsics.checkNotNullParameter(file2, "it");
                    if (file2.isFile()) {
                        String name3 = file2.getName();
                        Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                        if (FileVault.CHUNK_FILE_PATTERN.matches(name3)) {
                            isChunkFile = true;
                        }
                    }
                    return Boolean.valueOf(isChunkFile);
                case 13:
                    // Kinds 13 to 16 serve as progress callbacks that ignore the update apart from
                    // rejecting null, and return Unit.
                    Intrinsics.checkNotNullParameter((FilePreparationProgress) obj, "it");
                    return unit;
                case 14:
                    Intrinsics.checkNotNullParameter((FilePreparationProgress) obj, "it");
                    return unit;
                case 15:
                    Intrinsics.checkNotNullParameter((FilePreparationProgress) obj, "it");
                    return unit;
                case 16:
                    Intrinsics.checkNotNullParameter((FilePreparationProgress) obj, "it");
                    return unit;
                case 17:
                    StoredIncomingTransfer transfer = (StoredIncomingTransfer) obj;
                    Intrinsics.checkNotNullParameter(transfer, "it");
                    // Incoming transfers are ordered by the sort key carried in their details.
                    return transfer.details.sortKey;
                case 18:
                    // Locale.ROOT keeps the lower-casing independent of the device locale, so
                    // sorting by name gives the same order everywhere.
                    String lowerName = ((StoredIncomingTransfer) obj).fileName.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                    return lowerName;
                case 19:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 20:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 21:
                    Map.Entry entry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    TextPattern pattern = AddressMatcher.PATTERN;
                    // Kind 21 keeps peer entries whose connection address does not match
                    // AddressMatcher, and kind 22 keeps those that do, so the two split any map
                    // into complementary parts.
                    return Boolean.valueOf(!AddressMatcher.matches(((PeerEntry) entry.getValue()).connection.address));
                case 22:
                    Map.Entry entry2 = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry2, "it");
                    TextPattern pattern2 = AddressMatcher.PATTERN;
                    return Boolean.valueOf(AddressMatcher.matches(((PeerEntry) entry2.getValue()).connection.address));
                case 23:
                    return String.format("%02x", ((Byte) obj).byteValue());
                case 24:
                    KeyEntry keyEntry = (KeyEntry) obj;
                    Intrinsics.checkNotNullParameter(keyEntry, "it");
                    // Kinds 24 and 25 pick out a key entry's key and its value.
                    return keyEntry.key;
                case 25:
                    KeyEntry keyEntry2 = (KeyEntry) obj;
                    Intrinsics.checkNotNullParameter(keyEntry2, "it");
                    return keyEntry2.value;
                case 26:
                    KeyEntry keyEntry3 = (KeyEntry) obj;
                    Intrinsics.checkNotNullParameter(keyEntry3, "entry");
                    // Serializes the entry as a pipe-separated line tagged v1, so key a, value b,
                    // createdAt 5 and updatedAt 7 give v1|a|b|5|7.
                    return ListUtils.joinToString(ArrayUtils.asList(new String[]{"v1", keyEntry3.key, keyEntry3.value, String.valueOf(keyEntry3.createdAt), String.valueOf(keyEntry3.updatedAt)}), "|", null, null, null, 62);
                case 27:
                    String text = (String) obj;
                    Intrinsics.checkNotNullParameter(text, "it");
                    // True for any string with at least one non-whitespace character.
                    return Boolean.valueOf(!StringUtils.isBlank(text));
                case 28:
                    return String.format("%02x", ((Byte) obj).byteValue());
                default:
                    PeerGroup peerGroup = (PeerGroup) obj;
                    Intrinsics.checkNotNullParameter(peerGroup, "it");
                    // True when the group has at least one member.
                    return Boolean.valueOf(!peerGroup.members.isEmpty());
            }
        } catch (Throwable th) {
            // Every exception goes through rethrow, so callers see the original type instead of a
            // wrapper.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as from MessageDigest.getInstance) without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged while
        // the compiler accepts throwing it as unchecked.
        throw (T) thrown;
    }
}
