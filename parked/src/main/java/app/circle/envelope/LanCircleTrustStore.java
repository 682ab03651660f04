/*
 * Loads pinned peer identities from a SecureBlobStore once, at construction, and writes the whole
 * set back on save. The stored text is a version header followed by one pipe-separated line per
 * identity. The parsed entries reach the map only if every line passes validation. The map is
 * keyed by the signing-key fingerprint text and holds TrustEntry values whose peerHex is the
 * noise-key fingerprint. save writes the map sorted by key, in the same header and base64url form
 * the constructor parses.
 */
package app.circle.envelope;

import collections.ArrayUtils;
import collections.ListUtils;
import windowing.MapUtils;
import app.renbero.dedup.SecureBlobStore;
import internal.ListFactory;
import app.renbero.internal.ResultUtils;
import app.renbero.regex.MergeConfig;
import app.renbero.regex.StringUtils;
import result.Failure;
import result.ResultUnwrapper;
import runtime.Preconditions;
import sequences.SequenceUtils;
import app.renbero.sync2.StringBuilders;
import app.galrabex.CharUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Durable pinned LAN Circle identity bindings. */
public final class LanCircleTrustStore {
    public final SecureBlobStore source;

    /**
     * Keyed by the 64-character first field. It stays empty when the read fails, the text is
     * blank, the header differs or any line is bad.
     */
    public final LinkedHashMap entries;

    /**
     * Pattern for the first field: 64 lowercase hex characters, the length of a hex SHA-256
     * digest.
     */
    public static final MergeConfig hex64Pattern = new MergeConfig("[0-9a-f]{64}");

    /**
     * Pattern for the second field: 16 lowercase hex characters, which is 8 digest bytes.
     */
    public static final MergeConfig hex16Pattern = new MergeConfig("[0-9a-f]{16}");

    /**
     * Writes without '=' padding. Java's Base64 decoders treat padding as optional, so the decoder
     * below reads these keys back.
     */
    public static final Base64.Encoder urlEncoder = Base64.getUrlEncoder().withoutPadding();

    public static final Base64.Decoder urlDecoder = Base64.getUrlDecoder();

    public LanCircleTrustStore(SecureBlobStore secureBlobStore) {
        Object objA;
        this.source = secureBlobStore;
        this.entries = new LinkedHashMap();
        Base64.Decoder decoder = urlDecoder;
        try {
            // A read that throws is wrapped as a failure value and leaves the map empty instead of
            // propagating.
            objA = secureBlobStore.read();
        } catch (Throwable th) {
            objA = ResultUtils.createFailure(th);
        }
        if (ResultUnwrapper.exceptionOrNull(objA) == null) {
            String text = (String) objA;
            if (StringUtils.isBlank(text)) {
                return;
            }
            List listH = SequenceUtils.toList(StringUtils.lineSequence(text));
            // Header line without its trailing whitespace.
            CharSequence header;
            // Trims trailing whitespace from the header constant by scanning back from its last
            // index, 19. Example: index 19 is '\n', so i drops to 18; '1' is not whitespace, so
            // header becomes the first 19 characters, "lan-circle-trust-v1", which the first
            // stored line must equal.
            int i = 19;
            while (true) {
                int i2 = i - 1;
                if (!CharUtil.isWhitespace("lan-circle-trust-v1\n".charAt(i))) {
                    header = "lan-circle-trust-v1\n".subSequence(0, i + 1);
                    break;
                } else if (i2 < 0) {
                    header = "";
                    break;
                } else {
                    i = i2;
                }
            }
            // A first line that differs, such as another version tag, causes the whole text to be
            // ignored.
            if (Preconditions.areEqual(ListUtils.first(listH), header.toString())) {
                // Lines are parsed into this local map first, so an early return discards
                // everything parsed up to that point.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Iterable iterableX = ListUtils.drop(1, listH);
                ArrayList arrayList = new ArrayList();
                Iterator it = iterableX.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (!StringUtils.isBlank((String) next)) {
                        arrayList.add(next);
                    }
                }
                // Each line: sha256(signing key) hex | first 8 bytes of sha256(noise key) hex | signing key | noise key.
                // Any malformed or duplicate line leaves the store empty.
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    Object line = it2.next();
                    Preconditions.checkNotNullExpressionValue(line, "next(...)");
                    List listT = StringUtils.split((String) line, new char[]{'|'}, 0, 6);
                    // Checks the shape before any decoding: exactly four fields, and both
                    // fingerprint fields matching their patterns.
                    if (listT.size() != 4 || !hex64Pattern.matches((CharSequence) listT.get(0)) || !hex16Pattern.matches((CharSequence) listT.get(1))) {
                        return;
                    }
                    Object objA2;
                    try {
                        // A base64url decoding error is caught and turned into null, so a bad key
                        // ends the load like any other bad field.
                        objA2 = decoder.decode((String) listT.get(2));
                    } catch (Throwable th) {
                        objA2 = ResultUtils.createFailure(th);
                    }
                    if (objA2 instanceof Failure) {
                        objA2 = null;
                    }
                    byte[] bArr = (byte[]) objA2;
                    if (bArr == null) {
                        return;
                    }
                    // The signing key must decode to exactly 32 bytes; the noise key gets the same
                    // check further down.
                    byte[] bArr2 = bArr.length == 32 ? bArr : null;
                    if (bArr2 == null) {
                        return;
                    }
                    Object objA3;
                    try {
                        objA3 = decoder.decode((String) listT.get(3));
                    } catch (Throwable th) {
                        objA3 = ResultUtils.createFailure(th);
                    }
                    if (objA3 instanceof Failure) {
                        objA3 = null;
                    }
                    byte[] bArr3 = (byte[]) objA3;
                    if (bArr3 == null) {
                        return;
                    }
                    byte[] bArr4 = bArr3.length == 32 ? bArr3 : null;
                    // The first field must equal the rendered SHA-256 of the signing key, so the
                    // fingerprint and the key on one line have to agree.
                    if (bArr4 == null || !Preconditions.areEqual(ArrayUtils.joinToString(sha256(bArr2), new Callback(7)), listT.get(0))) {
                        return;
                    }
                    // Only the first 8 of the noise key's 32 digest bytes are compared, which
                    // gives the 16 characters that hex16Pattern expects.
                    byte[] bArrCopyOf = Arrays.copyOf(sha256(bArr4), 8);
                    Preconditions.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
                    if (!Preconditions.areEqual(ArrayUtils.joinToString(bArrCopyOf, new Callback(7)), listT.get(1))) {
                        return;
                    }
                    // Keyed by the signing fingerprint, and the stored TrustEntry carries the
                    // noise fingerprint as its peerHex.
                    if (linkedHashMap.put(listT.get(0), new TrustEntry((String) listT.get(1), bArr2, bArr4)) != null) {
                        return;
                    }
                }
                // Reached only after every non-blank line has passed, so entries receives all
                // lines or none.
                entries.putAll(linkedHashMap);
            }
        }
    }

    /**
     * Returns the 32-byte digest. SHA-256 is a required algorithm on every Java platform, and any
     * exception is rethrown unchanged through sneakyThrow without a checked declaration.
     */
    public static byte[] sha256(byte[] bArr) {
        try {
            byte[] bArrDigest = MessageDigest.getInstance("SHA-256").digest(bArr);
            Preconditions.checkNotNullExpressionValue(bArrDigest, "digest(...)");
            return bArrDigest;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void save() {
        ArrayList arrayList = new ArrayList();
        // Sorts by key so the written text does not depend on insertion order. It writes whatever
        // entries currently holds in one call.
        Iterator it = MapUtils.toSortedMap(this.entries).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Each line is the map key, the entry's peerHex, then both keys in unpadded base64url,
            // joined by '|'. These are the four fields the constructor checks.
            arrayList.add(ListUtils.joinToString(ListFactory.listOf(new String[]{(String) entry.getKey(), ((TrustEntry) entry.getValue()).peerHex, urlEncoder.encodeToString(((TrustEntry) entry.getValue()).signingPublicKey), urlEncoder.encodeToString(((TrustEntry) entry.getValue()).noisePublicKey)}), "|", null, null, null, 62));
        }
        // Prefixes the same header constant that the constructor trims and compares against the
        // first line.
        this.source.write(StringBuilders.concat("lan-circle-trust-v1\n", ListUtils.joinToString(arrayList, "\n", null, arrayList.isEmpty() ? "" : "\n", null, 58)));
    }

    /** Rethrows the given throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of generic erasure, so the throwable is thrown as is,
        // checked or not, and the declared return value is never produced.
        throw (T) thrown;
    }
}
