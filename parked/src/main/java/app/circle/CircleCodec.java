/*
 * Encodes and decodes the binary wire forms of signed circle objects: manifests, envelopes, join
 * offers, join requests, join accepts, commits and content records, plus a hex text invite and a
 * scan enrollment. Each decoder reads fixed-width fields in order through a WireBuffer, rejects
 * unknown role or kind codes, and turns short, malformed or trailing input into null. Each encoder
 * writes the same fields in the same order, and a boolean or count decides whether signatures are
 * appended. isCanonical links the two sides: bytes count only if they decode and then re-encode to
 * the identical array. fromBytes, decodeTransport and wrapTransport apply that test around a
 * 6-byte transport header, and signManifest signs the signature-free body encoding.
 */
package app.circle;

import app.renbero.shared.circle.CircleContentKind;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;

import base.ByteAccumulator;
import base.KindCompanion;

import collections.ByteArrays;
import collections.ListAppender;
import collections.ListUtils;

import enumlist.EnumEntryList;

import errors.ExhaustiveBranchException;

import functions.UnaryFunction;

import jvmsupport.Checks;
import jvmsupport.EntryIterator;

import listops.ListFreezer;

import lists.BuildableList;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import dallavex.CertCodec;
import dallavex.CirclePublicKey;

import app.galrabex.CharUtil;

import tuples.ValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class CircleCodec {

    /**
     * Each PREFIX_ array is the leading magic of one encoding; encoders append it and decoders
     * compare the first bytes against it, so changing a value here changes both sides at once.
     */
    public static final byte[] PREFIX_CP = {67, 80, 1};

    public static final byte[] PREFIX_CDO = {67, 68, 79, 1};

    public static final byte[] PREFIX_CDQ = {67, 68, 81, 1};

    public static final byte[] PREFIX_CQR = {67, 81, 82, 1};

    public static final byte[] PREFIX_CU = {67, 85, 1};

    public static final byte[] PREFIX_CQ = {67, 81, 1};

    public static final byte[] PREFIX_CR = {67, 82, 1};

    public static final byte[] PREFIX_CJ = {67, 74, 1};

    /**
     * Accepts the bytes only when they decode and re-encode to the identical array, so trailing
     * bytes, unknown codes or any other form that does not round-trip give false. Empty input and
     * anything over 12282 bytes are rejected first; 12282 is the 12288 transport limit less its
     * 6-byte header.
     */
    public static final boolean isCanonical(CircleTransportKind circleTransportKind, byte[] objectBytes) {
        if (objectBytes.length == 0 || objectBytes.length > 12282) {
            return false;
        }
        // The branches are keyed by the enum ordinal, not its wire code, so reordering the
        // CircleTransportKind entries changes which codec handles each kind.
        int i2 = circleTransportKind.ordinal();
        if (i2 == 0) {
            CircleManifest circleManifest = decodeManifest(objectBytes);
            if (circleManifest == null || !Arrays.equals(encodeSignedManifest(circleManifest), objectBytes)) {
                return false;
            }
        } else if (i2 == 1) {
            SignedEnvelope signedEnvelope = decodeSignedEnvelope(objectBytes);
            if (signedEnvelope == null || !Arrays.equals(encodeSignedEnvelope(signedEnvelope), objectBytes)) {
                return false;
            }
        } else if (i2 == 2) {
            // Messages here, and sync indexes at ordinal 6, are checked through CircleRecordCodec
            // and SyncIndexCodec with the same decode-then-re-encode comparison.
            CircleMessage circleMessage = CircleRecordCodec.decodeRecord(objectBytes);
            if (circleMessage == null || !Arrays.equals(CircleRecordCodec.encodeSigned(circleMessage), objectBytes)) {
                return false;
            }
        } else if (i2 == 3) {
            CircleJoinOffer circleJoinOffer = decodeRecord(objectBytes);
            if (circleJoinOffer == null || !Arrays.equals(encodeSignedRecord(circleJoinOffer), objectBytes)) {
                return false;
            }
        } else if (i2 == 4) {
            CircleJoinRequest circleJoinRequest = decodeJoinRequest(objectBytes);
            if (circleJoinRequest == null || !Arrays.equals(encodeSignedJoinRequest(circleJoinRequest), objectBytes)) {
                return false;
            }
        } else if (i2 == 5) {
            CircleJoinAccept circleJoinAccept = decodeJoinAccept(objectBytes);
            if (circleJoinAccept == null || !Arrays.equals(encodeSignedJoinAccept(circleJoinAccept), objectBytes)) {
                return false;
            }
        } else if (i2 == 6) {
            SyncIndexEnvelope syncIndexEnvelope = SyncIndexCodec.decode(objectBytes);
            if (syncIndexEnvelope == null || !Arrays.equals(SyncIndexCodec.encodeSigned(syncIndexEnvelope), objectBytes)) {
                return false;
            }
        } else {
            // An ordinal past 7 means the enum has an entry this chain does not handle, and that
            // raises instead of returning false.
            if (i2 != 7) {
                throw new ExhaustiveBranchException(0);
            }
            // For commits the signed re-encode is done inline through encodeSignedRecordBody with
            // the signature included, after the signature length is checked here; the other kinds
            // get that check from their encodeSigned wrapper.
            CircleCommit circleCommit = decodeSignedRecord(objectBytes);
            if (circleCommit == null) {
                return false;
            }
            byte[] bArr2 = circleCommit.signature;
            byte[] bArrCopyOf2 = Arrays.copyOf(bArr2, bArr2.length);
            Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
            if (bArrCopyOf2.length != 64) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!Arrays.equals(encodeSignedRecordBody(circleCommit, true), objectBytes)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Signs the signature-free encoding of an unsigned manifest, whose signature must be empty,
     * using the supplied function, which must return exactly 64 bytes. It returns a new manifest
     * with that signature and a copied parent hash. Calling it on a manifest that is already
     * signed throws.
     */
    public static final CircleManifest signManifest(CircleManifest circleManifest, UnaryFunction signer) {
        if (circleManifest.getSignature().length != 0) {
            throw new IllegalArgumentException("manifest must be unsigned");
        }
        byte[] signature = (byte[]) signer.apply(encodeManifestBody(circleManifest, false));
        if (signature.length != 64) {
            throw new IllegalArgumentException("invalid manifest signature");
        }
        byte[] bArr = circleManifest.parentHash;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        return new CircleManifest(circleManifest.circleId, circleManifest.epoch, bArrCopyOf, circleManifest.issuedAt, circleManifest.ownerKey, circleManifest.members, signature);
    }

    /** True when every element compares strictly lower (unsigned, lexicographic) than the next one. */
    public static final boolean isSorted(ArrayList list) {
        // With no adjacent pairs there is nothing to compare, and the list counts as sorted.
        List pairs = ListUtils.zipWithNext(list);
        if (!pairs.isEmpty()) {
            for (ValuePair pair : (List<ValuePair>) pairs) {
                byte[] bArr = (byte[]) pair.first;
                byte[] p0 = (byte[]) pair.second;
                int iMin = Math.min(bArr.length, p0.length);
                int iF;
                int i2 = 0;
                while (true) {
                    // When all shared bytes match, the shorter array sorts first: {1} comes before
                    // {1, 0}.
                    if (i2 >= iMin) {
                        iF = Checks.compare(bArr.length, p0.length);
                        break;
                    }
                    // Bytes are masked with 255, so 0x80 to 0xFF compare above 0x7F instead of as
                    // negative values.
                    iF = Checks.compare(bArr[i2] & 255, p0[i2] & 255);
                    if (iF != 0) {
                        break;
                    }
                    i2++;
                }
                // Equal neighbours compare as 0 and also fail, so a list with duplicates is not
                // sorted.
                if (iF >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends i2 as two big-endian bytes and accepts only 1 to 65535, so zero is refused. Example:
     * 300 gives 0x01 then 0x2C (1*256 + 44).
     */
    public static final void writeUint16(BuildableList list, int i2) {
        if (1 > i2 || i2 >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        list.add(Byte.valueOf((byte) (i2 >>> 8)));
        list.add(Byte.valueOf((byte) i2));
    }

    /**
     * Returns a CircleTransport holding the array as passed, but only when isCanonical accepts it
     * for the given kind; otherwise it returns null.
     */
    public static final CircleTransport fromBytes(CircleTransportKind circleTransportKind, byte[] objectBytes) {
        Checks.checkParameter(objectBytes, "objectBytes");
        if (!isCanonical(circleTransportKind, objectBytes)) {
            objectBytes = null;
        }
        if (objectBytes != null) {
            return new CircleTransport(circleTransportKind, objectBytes);
        }
        return null;
    }

    /**
     * Content layout: 3-byte prefix, 16-byte circle id, 8-byte sequence, 16-byte device key,
     * 16-byte tag, 8-byte timestamp, 1-byte kind code, 2-byte body length, then the body. The
     * fixed part is 70 bytes. A read past the end or a failed requirement is caught and becomes
     * null.
     */
    public static final CircleContent decodeObject(byte[] raw) {
        CircleContentKind circleContentKind;
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 3);
            // On a prefix mismatch the code falls through to the final return null.
            if (Arrays.equals(wireBuffer.readBytes(3), PREFIX_CP)) {
                CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
                long jReadLong = wireBuffer.readLong();
                CirclePublicKey circlePublicKey = new CirclePublicKey(wireBuffer.readBytes(16));
                Tag16 tag16 = new Tag16(wireBuffer.readBytes(16));
                long jReadLong2 = wireBuffer.readLong();
                KindCompanion companion = CircleContentKind.Companion;
                int i2 = wireBuffer.readByte();
                companion.getClass();
                EnumEntryList entries = CircleContentKind.entries;
                // Linear search over the kind entries for the one whose code equals the byte read;
                // an unknown code leaves null, and the record is rejected.
                EntryIterator it = org.bouncycastle.jcajce.provider.digest.a_2.b(entries, entries);
                while (true) {
                    if (!it.hasNext()) {
                        circleContentKind = null;
                        break;
                    }
                    Object next = it.next();
                    if (((CircleContentKind) next).code == i2) {
                        circleContentKind = (CircleContentKind) next;
                        break;
                    }
                }
                CircleContentKind circleContentKind2 = circleContentKind;
                if (circleContentKind2 == null) {
                    return null;
                }
                // The body length is the next two bytes, big-endian: 0x01, 0x00 reads a 256-byte
                // body.
                byte[] bArrReadBytes = wireBuffer.readBytes((wireBuffer.readByte() << 8) | wireBuffer.readByte());
                CircleContent circleContent = new CircleContent(circleId2, jReadLong, circlePublicKey, tag16, jReadLong2, circleContentKind2, bArrReadBytes);
                // The record must consume every byte and must also re-encode to the same array,
                // which rejects any form that encodeObject would not produce.
                if ((wireBuffer.position == raw.length) && Arrays.equals(encodeObject(circleContent), raw)) {
                    return circleContent;
                }
                return null;
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
        }
        return null;
    }

    /**
     * Parses the text invite: the exact prefix, then a non-empty, even-length run of lowercase hex
     * digits. The hex decodes to a payload holding a name and a signed join offer. Surrounding
     * whitespace, a wrong prefix, bad hex or a payload failing any check below gives null.
     */
    public static final NameTypePair parseText(String text) {
        byte[] bArrF;
        Checks.checkParameter(text, "text");
        String string = StringUtils.trim(text).toString();
        // Trimming must change nothing, so leading or trailing whitespace rejects the text instead
        // of being ignored.
        if (!text.equals(string) || !StringUtils2.startsWith(text, "renbero:circle:v1:", false)) {
            return null;
        }
        // 18 is the length of the prefix just checked.
        String strSubstring = text.substring(18);
        Checks.checkExpression(strSubstring, "substring(...)");
        if (strSubstring.length() == 0 || strSubstring.length() % 2 != 0) {
            bArrF = null;
        } else {
            int i2 = 0;
            while (true) {
                if (i2 >= strSubstring.length()) {
                    int length = strSubstring.length() / 2;
                    byte[] bArr = new byte[length];
                    for (int i3 = 0; i3 < length; i3++) {
                        Integer numB = CharUtil.hexDigit(strSubstring.charAt(i3 * 2));
                        if (numB == null) {
                            bArr = null;
                            break;
                        }
                        int iIntValue = numB.intValue();
                        Integer numB2 = CharUtil.hexDigit(strSubstring.charAt((i3 * 2) + 1));
                        if (numB2 == null) {
                            bArr = null;
                            break;
                        }
                        // Two digits make one byte, high nibble first: "a3" gives 10<<4 | 3 = 163.
                        bArr[i3] = (byte) (numB2.intValue() | (iIntValue << 4));
                    }
                    bArrF = bArr;
                    break;
                }
                char cCharAt = strSubstring.charAt(i2);
                // Only '0'-'9' and 'a'-'f' pass (':' and 'g' are the first characters past each
                // range), so uppercase hex is rejected before any conversion.
                if (('0' > cCharAt || cCharAt >= ':') && ('a' > cCharAt || cCharAt >= 'g')) {
                    bArrF = null;
                    break;
                }
                i2++;
            }
        }
        if (bArrF == null) {
            return null;
        }
        try {
            WireBuffer wireBuffer = new WireBuffer(1, false, bArrF);
            // The decoded payload must open with the 4-byte PREFIX_CQR magic.
            if (!Arrays.equals(wireBuffer.readBytes(4), PREFIX_CQR)) {
                return null;
            }
            // big-endian 16-bit length of the name
            int nameStart = wireBuffer.position;
            // Each length byte is bounds-checked by hand; running past the end throws, and the
            // catch turns that into null.
            if (nameStart >= bArrF.length) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int nameLow = nameStart + 1;
            wireBuffer.position = nameLow;
            int nameHigh = (bArrF[nameStart] & 255) << 8;
            if (nameLow >= bArrF.length) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            wireBuffer.position = nameStart + 2;
            int nameLength = bArrF[nameLow] & 255 | nameHigh;
            // The name must be 1 to 1024 bytes; the bytes 0x00, 0x0C mean a 12-byte name.
            if (1 > nameLength || nameLength > 1024) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] bArrReadBytes = wireBuffer.readBytes(nameLength);
            String strB = StringUtils2.decodeToString(0, bArrReadBytes.length, bArrReadBytes);
            // The name, decoded as a string, must be accepted by CertCodec.parse, or the whole
            // invite is rejected.
            if (CertCodec.parse(strB) == null) {
                return null;
            }
            // big-endian 16-bit length of the record
            int recordStart = wireBuffer.position;
            if (recordStart >= bArrF.length) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int recordLow = recordStart + 1;
            wireBuffer.position = recordLow;
            int recordHigh = (bArrF[recordStart] & 255) << 8;
            if (recordLow >= bArrF.length) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            wireBuffer.position = recordStart + 2;
            int recordLength = bArrF[recordLow] & 255 | recordHigh;
            // The embedded record has the same 1 to 1024 byte limit.
            if (1 > recordLength || recordLength > 1024) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] bArrReadBytes2 = wireBuffer.readBytes(recordLength);
            // No bytes may follow the record.
            if (wireBuffer.position != bArrF.length) {
                return null;
            }
            CircleJoinOffer circleJoinOffer = decodeRecord(bArrReadBytes2);
            // The embedded offer must decode and then re-encode byte for byte with its signature,
            // the same test isCanonical applies to join offers.
            if (circleJoinOffer == null || !Arrays.equals(encodeSignedRecord(circleJoinOffer), bArrReadBytes2)) {
                return null;
            }
            return new NameTypePair(strB, circleJoinOffer);
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Envelope layout: 3 magic bytes, 16-byte circle id, 8-byte sequence, 16-byte device key,
     * 32-byte ephemeral key, 32-byte sender id, 2-byte payload length, the payload, then a 64-byte
     * signature. The 109 bytes before the payload match the size encodeEnvelope reserves.
     */
    public static final SignedEnvelope decodeSignedEnvelope(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 7);
            // The magic is checked byte by byte here and written inline by encodeEnvelope, not
            // taken from a PREFIX_ constant, so the two must be kept in step by hand.
            if ((wireBuffer.readByte() == 67 && wireBuffer.readByte() == 75) && wireBuffer.readByte() == 1) {
                CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
                long jReadLong = wireBuffer.readLong();
                CirclePublicKey circlePublicKey = new CirclePublicKey(wireBuffer.readBytes(16));
                byte[] bArrReadBytes = wireBuffer.readBytes(32);
                CircleId circleId = new CircleId(wireBuffer.readBytes(32));
                int i2 = wireBuffer.readByte();
                int i3 = (i2 << 8) | wireBuffer.readByte();
                // The payload length must be 1 to 512, so only such envelopes pass the isCanonical
                // round trip.
                if (1 <= i3 && i3 < 513) {
                    byte[] bArrReadBytes2 = wireBuffer.readBytes(i3);
                    byte[] bArrReadBytes3 = wireBuffer.readBytes(64);
                    // A 64-byte signature is always read, so unsigned bytes or trailing data give
                    // null.
                    if (wireBuffer.position == raw.length) {
                        return new SignedEnvelope(circleId2, jReadLong, circlePublicKey, bArrReadBytes, circleId, bArrReadBytes2, bArrReadBytes3);
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
        }
        return null;
    }

    /**
     * Commit layout, 195 bytes fixed: prefix, 16-byte circle id, 8-byte epoch, 32-byte previous
     * hash, 32-byte author key, 16-byte device key, 8-byte timestamp, 16-byte nonce, 64-byte
     * signature.
     */
    public static final CircleCommit decodeSignedRecord(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 9);
            if (!Arrays.equals(wireBuffer.readBytes(3), PREFIX_CU)) {
                return null;
            }
            // Java evaluates constructor arguments left to right, so the argument order here is
            // the wire order; reordering the arguments reorders the format.
            CircleCommit circleCommit = new CircleCommit(new CircleId2(wireBuffer.readBytes(16)), wireBuffer.readLong(), wireBuffer.readBytes(32), new CircleId(wireBuffer.readBytes(32)), new CirclePublicKey(wireBuffer.readBytes(16)), wireBuffer.readLong(), wireBuffer.readBytes(16), wireBuffer.readBytes(64));
            return wireBuffer.position == raw.length ? circleCommit : null;
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Join offer layout, 204 bytes fixed: prefix, 16-byte circle id, 8-byte epoch, 32-byte
     * manifest hash, 32-byte inviter key, 16-byte device key, role byte, 8-byte issue time, 8-byte
     * expiry, 16-byte nonce, 64-byte signature. An unknown role code gives null.
     */
    public static final CircleJoinOffer decodeRecord(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 2);
            if (!Arrays.equals(wireBuffer.readBytes(3), PREFIX_CQ)) {
                return null;
            }
            CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
            long jReadLong = wireBuffer.readLong();
            byte[] bArrReadBytes = wireBuffer.readBytes(32);
            CircleId circleId = new CircleId(wireBuffer.readBytes(32));
            CirclePublicKey circlePublicKey = new CirclePublicKey(wireBuffer.readBytes(16));
            KindCompanion companion = CircleRole.Companion;
            int i2 = wireBuffer.readByte();
            companion.getClass();
            CircleRole circleRole = KindCompanion.roleOf(i2);
            if (circleRole == null) {
                return null;
            }
            // The reads inside the argument list run left to right, so issue time comes before
            // expiry, matching encodeRecordBody.
            CircleJoinOffer circleJoinOffer = new CircleJoinOffer(circleId2, jReadLong, bArrReadBytes, circleId, circlePublicKey, circleRole, wireBuffer.readLong(), wireBuffer.readLong(), wireBuffer.readBytes(16), wireBuffer.readBytes(64));
            return wireBuffer.position == raw.length ? circleJoinOffer : null;
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Join accept layout, 284 bytes fixed: prefix, 16-byte circle id, three 32-byte hashes in the
     * order the encoder writes offer, accept and state, 32-byte member key, 16-byte device key,
     * role byte, 8-byte epoch, 32-byte approver key, 16-byte approver device key, 64-byte
     * signature.
     */
    public static final CircleJoinAccept decodeJoinAccept(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 8);
            byte[] bArr = wireBuffer.data;
            if (!Arrays.equals(wireBuffer.readBytes(3), PREFIX_CR)) {
                return null;
            }
            CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
            byte[] bArrReadBytes = wireBuffer.readBytes(32);
            byte[] bArrReadBytes2 = wireBuffer.readBytes(32);
            byte[] bArrReadBytes3 = wireBuffer.readBytes(32);
            CircleId circleId = new CircleId(wireBuffer.readBytes(32));
            CirclePublicKey circlePublicKey = new CirclePublicKey(wireBuffer.readBytes(16));
            KindCompanion companion = CircleRole.Companion;
            // The role byte is read straight from raw, with its own bound check, and masked to
            // 0-255.
            int i2 = wireBuffer.position;
            if (i2 >= raw.length) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            wireBuffer.position = i2 + 1;
            int i3 = raw[i2] & 255;
            companion.getClass();
            CircleRole circleRole = KindCompanion.roleOf(i3);
            if (circleRole == null) {
                return null;
            }
            // big-endian unsigned 64-bit value
            long jReadUInt64 = 0;
            for (int i4 = 0; i4 < 8; i4++) {
                long shifted = jReadUInt64 << 8;
                int i5 = wireBuffer.position;
                if (i5 >= bArr.length) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                wireBuffer.position = i5 + 1;
                jReadUInt64 = shifted | bArr[i5] & 255;
            }
            // A value with the top bit set shifts into a negative long and is refused, matching
            // the encoder's epoch >= 0 rule, so the epoch is limited to 0 through Long.MAX_VALUE.
            if (jReadUInt64 < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] bArrReadBytes4 = wireBuffer.readBytes(32);
            CircleId approverKey = new CircleId(bArrReadBytes4);
            CirclePublicKey circlePublicKey2 = new CirclePublicKey(wireBuffer.readBytes(16));
            byte[] bArrReadBytes5 = wireBuffer.readBytes(64);
            CircleJoinAccept circleJoinAccept = new CircleJoinAccept(circleId2, bArrReadBytes, bArrReadBytes2, bArrReadBytes3, circleId, circlePublicKey, circleRole, jReadUInt64, approverKey, circlePublicKey2, bArrReadBytes5);
            return wireBuffer.position == bArr.length ? circleJoinAccept : null;
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Join request layout, 316 bytes fixed: prefix, 16-byte circle id, 32-byte identity key,
     * 32-byte root signing key, 16-byte device id, 32-byte device signing key, 32-byte noise key,
     * role byte, 8-byte request time, 16-byte nonce. Two 64-byte signatures follow: the device
     * signature, then the root signature.
     */
    public static final CircleJoinRequest decodeJoinRequest(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 2);
            if (!Arrays.equals(wireBuffer.readBytes(3), PREFIX_CJ)) {
                return null;
            }
            CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
            byte[] bArrReadBytes = wireBuffer.readBytes(32);
            byte[] bArrReadBytes2 = wireBuffer.readBytes(32);
            CirclePublicKey circlePublicKey = new CirclePublicKey(wireBuffer.readBytes(16));
            byte[] bArrReadBytes3 = wireBuffer.readBytes(32);
            byte[] bArrReadBytes4 = wireBuffer.readBytes(32);
            KindCompanion companion = CircleRole.Companion;
            int i2 = wireBuffer.readByte();
            companion.getClass();
            CircleRole circleRole = KindCompanion.roleOf(i2);
            if (circleRole == null) {
                return null;
            }
            CircleJoinRequest circleJoinRequest = new CircleJoinRequest(circleId2, bArrReadBytes, bArrReadBytes2, circlePublicKey, bArrReadBytes3, bArrReadBytes4, circleRole, wireBuffer.readLong(), wireBuffer.readBytes(16), wireBuffer.readBytes(64), wireBuffer.readBytes(64));
            return wireBuffer.position == raw.length ? circleJoinRequest : null;
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Manifest layout: a 100-byte header (magic 3, circle id 16, epoch 8, parent hash 32, issue
     * time 8, owner key 32, member count 1). Each member then takes 42 bytes (key 32, role 1, join
     * time 8, device count 1) plus 80 per device (16 + 32 + 32). A 64-byte signature ends it.
     */
    public static final CircleManifest decodeManifest(byte[] raw) {
        Checks.checkParameter(raw, "raw");
        try {
            WireBuffer wireBuffer = new WireBuffer(raw, 7);
            if (wireBuffer.readByte() == 67 && wireBuffer.readByte() == 71 && wireBuffer.readByte() == 1) {
                CircleId2 circleId2 = new CircleId2(wireBuffer.readBytes(16));
                long jReadLong = wireBuffer.readLong();
                byte[] bArrReadBytes = wireBuffer.readBytes(32);
                long jReadLong2 = wireBuffer.readLong();
                CircleId circleId = new CircleId(wireBuffer.readBytes(32));
                int i3 = wireBuffer.readByte();
                // Between 1 and 20 members, each with 1 to 5 devices; an out-of-range count or an
                // unknown role gives null.
                if (1 <= i3 && i3 < 21) {
                    BuildableList members = new BuildableList(i3);
                    for (int i4 = 0; i4 < i3; i4++) {
                        CircleId memberKey = new CircleId(wireBuffer.readBytes(32));
                        KindCompanion companion = CircleRole.Companion;
                        int i5 = wireBuffer.readByte();
                        companion.getClass();
                        CircleRole circleRole = KindCompanion.roleOf(i5);
                        if (circleRole == null) {
                            return null;
                        }
                        long jReadLong3 = wireBuffer.readLong();
                        int i6 = wireBuffer.readByte();
                        if (1 > i6 || i6 >= 6) {
                            return null;
                        }
                        BuildableList devices = new BuildableList(i6);
                        for (int i7 = 0; i7 < i6; i7++) {
                            devices.add(new DeviceKeys(new CirclePublicKey(wireBuffer.readBytes(16)), wireBuffer.readBytes(32), wireBuffer.readBytes(32)));
                        }
                        BuildableList frozenDevices = ListFreezer.freeze(devices);
                        members.add(new CircleMember(memberKey, circleRole, jReadLong3, frozenDevices));
                    }
                    BuildableList frozenMembers = ListFreezer.freeze(members);
                    byte[] bArrReadBytes2 = wireBuffer.readBytes(64);
                    // Example: one member with two devices must total 100 + 42 + 2*80 + 64 = 366
                    // bytes, with nothing after the signature.
                    if (wireBuffer.position != wireBuffer.data.length) {
                        return null;
                    }
                    return new CircleManifest(circleId2, jReadLong, bArrReadBytes, jReadLong2, circleId, frozenMembers, bArrReadBytes2);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
        }
        return null;
    }

    /**
     * Reads the 6-byte transport header: 3 magic bytes, the kind code at raw[3], and a big-endian
     * payload length at raw[4..5]. That length must be 1 to 12282 and equal raw.length - 6; a
     * 500-byte payload has raw[4]=1, raw[5]=244 and raw.length 506. The payload is copied out and
     * must then pass isCanonical through fromBytes.
     */
    public static final CircleTransport decodeTransport(byte[] raw) {
        CircleTransportKind circleTransportKind;
        Checks.checkParameter(raw, "raw");
        if (raw.length < 6 || raw.length > 12288 || (raw[0] & 255) != 67 || (raw[1] & 255) != 84 || (raw[2] & 255) != 1) {
            return null;
        }
        KindCompanion companion = CircleTransportKind.Companion;
        int i2 = raw[3] & 255;
        companion.getClass();
        // The kind is found here by its code, whereas isCanonical branches on the ordinal.
        Iterator it = CircleTransportKind.entries.iterator();
        while (true) {
            if (!it.hasNext()) {
                circleTransportKind = null;
                break;
            }
            Object next = it.next();
            if (((CircleTransportKind) next).code == i2) {
                circleTransportKind = (CircleTransportKind) next;
                break;
            }
        }
        CircleTransportKind circleTransportKind2 = circleTransportKind;
        if (circleTransportKind2 == null) {
            return null;
        }
        int i3 = ((raw[4] & 255) << 8) | (raw[5] & 255);
        if (!(1 <= i3 && i3 < 12283) || raw.length != i3 + 6) {
            return null;
        }
        return fromBytes(circleTransportKind2, ByteArrays.copyOfRange(6, raw.length, raw));
    }

    /**
     * Writes a content record into a buffer sized body length + 70, the fixed field total that
     * decodeObject reads. The body may be empty but must be shorter than 65536 bytes so its length
     * fits two bytes.
     */
    public static final byte[] encodeObject(CircleContent circleContent) {
        Checks.checkParameter(circleContent, "value");
        byte[] bArr = circleContent.body;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        WireBuffer wireBuffer = new WireBuffer(bArrCopyOf.length + 70, 4);
        wireBuffer.writeBytes(PREFIX_CP);
        wireBuffer.writeBytes(circleContent.circleId.getBytes());
        wireBuffer.writeLong(circleContent.sequence);
        wireBuffer.writeBytes(circleContent.deviceId.getBytes());
        wireBuffer.writeBytes(circleContent.tag.getBytes());
        wireBuffer.writeLong(circleContent.timestamp);
        wireBuffer.writeByte(circleContent.kind.code);
        int length = bArrCopyOf.length;
        if (length < 0 || length >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        wireBuffer.writeByte(length >>> 8);
        wireBuffer.writeByte(length);
        wireBuffer.writeBytes(bArrCopyOf);
        // The final position check makes a fixed field of the wrong width throw, instead of
        // returning a buffer whose layout disagrees with the computed size.
        if (wireBuffer.position == wireBuffer.data.length) {
            return wireBuffer.data;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Builds a scan enrollment: 4-byte PREFIX_CDO, the token, 8-byte issue time, a flags byte, the
     * label length in one byte, then the value length in two big-endian bytes. The label bytes and
     * the value bytes come last, so both lengths come before both bodies. The value must be 1 to
     * 65535 bytes.
     */
    public static final byte[] encodeText(ScanEnrollment scanEnrollment) {
        Checks.checkParameter(scanEnrollment, "value");
        byte[] bArrH = StringUtils2.encodeToByteArray(scanEnrollment.label);
        byte[] bArrH2 = StringUtils2.encodeToByteArray(scanEnrollment.value);
        PathCommandWriter pathCommandWriter = new PathCommandWriter(0);
        byte[] bArr = PREFIX_CDO;
        ArrayList arrayList = pathCommandWriter.commands;
        ListAppender.addAll(ByteArrays.asList(bArr), arrayList);
        byte[] bArr2 = scanEnrollment.token;
        byte[] bArrCopyOf = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf), arrayList);
        pathCommandWriter.writeLong(scanEnrollment.issuedAt);
        pathCommandWriter.writeByte(scanEnrollment.flags);
        pathCommandWriter.writeByte(bArrH.length);
        int length = bArrH2.length;
        if (1 > length || length >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        pathCommandWriter.writeByte(length >>> 8);
        pathCommandWriter.writeByte(length & 255);
        ListAppender.addAll(ByteArrays.asList(bArrH), arrayList);
        ListAppender.addAll(ByteArrays.asList(bArrH2), arrayList);
        return ListUtils.toByteArray(arrayList);
    }

    /**
     * Requires a 64-byte signature and then encodes with it; isCanonical uses this for envelopes.
     */
    public static final byte[] encodeSignedEnvelope(SignedEnvelope signedEnvelope) {
        Checks.checkParameter(signedEnvelope, "envelope");
        byte[] bArr = signedEnvelope.signature;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        if (bArrCopyOf.length != 64) {
            throw new IllegalArgumentException("signed envelope required");
        }
        return encodeEnvelope(signedEnvelope, true);
    }

    /**
     * z selects whether the signature is appended; without it the output is the 109 fixed bytes
     * plus the payload.
     */
    public static final byte[] encodeEnvelope(SignedEnvelope signedEnvelope, boolean z) {
        byte[] bArr = signedEnvelope.payload;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        // 109 = 3 magic + 16 circle id + 8 sequence + 16 device key + 32 ephemeral key + 32 sender
        // key + 2 length bytes.
        WireBuffer wireBuffer = new WireBuffer(bArrCopyOf.length + 109 + (z ? 64 : 0), 10);
        wireBuffer.writeByte(67);
        wireBuffer.writeByte(75);
        wireBuffer.writeByte(1);
        wireBuffer.writeBytes(signedEnvelope.circleId.getBytes());
        wireBuffer.writeLong(signedEnvelope.sequence);
        wireBuffer.writeBytes(signedEnvelope.deviceId.getBytes());
        byte[] bArr2 = signedEnvelope.ephemeralKey;
        byte[] bArrCopyOf2 = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
        wireBuffer.writeBytes(bArrCopyOf2);
        wireBuffer.writeBytes(signedEnvelope.senderKey.getBytes());
        int length = bArrCopyOf.length;
        if (length < 0 || length >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        wireBuffer.writeByte(length >>> 8);
        wireBuffer.writeByte(length);
        wireBuffer.writeBytes(bArrCopyOf);
        if (z) {
            byte[] bArr3 = signedEnvelope.signature;
            byte[] bArrCopyOf3 = Arrays.copyOf(bArr3, bArr3.length);
            Checks.checkExpression(bArrCopyOf3, "copyOf(...)");
            wireBuffer.writeBytes(bArrCopyOf3);
        }
        if (wireBuffer.position == wireBuffer.data.length) {
            return wireBuffer.data;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Commit bytes in the order decodeSignedRecord reads them. With z false the output stops after
     * the nonce, 131 bytes when every field has its decoded width; with z true the signature
     * follows.
     */
    public static final byte[] encodeSignedRecordBody(CircleCommit circleCommit, boolean z) {
        ByteAccumulator byteAccumulator = new ByteAccumulator(1);
        byte[] bArr = PREFIX_CU;
        ArrayList arrayList = byteAccumulator.bytes;
        ListAppender.addAll(ByteArrays.asList(bArr), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleCommit.circleId.getBytes()), arrayList);
        byteAccumulator.writeLong(circleCommit.epoch);
        byte[] bArr2 = circleCommit.previousHash;
        byte[] bArrCopyOf = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleCommit.authorKey.getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleCommit.deviceId.getBytes()), arrayList);
        byteAccumulator.writeLong(circleCommit.timestamp);
        byte[] bArr3 = circleCommit.nonce;
        byte[] bArrCopyOf2 = Arrays.copyOf(bArr3, bArr3.length);
        Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf2), arrayList);
        if (z) {
            byte[] bArr4 = circleCommit.signature;
            byte[] bArrCopyOf3 = Arrays.copyOf(bArr4, bArr4.length);
            Checks.checkExpression(bArrCopyOf3, "copyOf(...)");
            ListAppender.addAll(ByteArrays.asList(bArrCopyOf3), arrayList);
        }
        return ListUtils.toByteArray(arrayList);
    }

    /**
     * Encodes with the signature only after checking that it is 64 bytes; a wrong length throws.
     */
    public static final byte[] encodeSignedRecord(CircleJoinOffer circleJoinOffer) {
        if (circleJoinOffer.getSignature().length == 64) {
            return encodeRecordBody(circleJoinOffer, true);
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Join offer bytes in decodeRecord's order; with z false the signature is left out, giving 140
     * bytes when every field has its decoded width.
     */
    public static final byte[] encodeRecordBody(CircleJoinOffer circleJoinOffer, boolean z) {
        RecordWriter recordWriter = new RecordWriter(0);
        byte[] bArr = PREFIX_CQ;
        ArrayList arrayList = recordWriter.bytes;
        ListAppender.addAll(ByteArrays.asList(bArr), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinOffer.circleId.getBytes()), arrayList);
        recordWriter.writeLong(circleJoinOffer.epoch);
        byte[] bArr2 = circleJoinOffer.manifestHash;
        byte[] bArrCopyOf = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinOffer.inviterKey.getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinOffer.deviceId.getBytes()), arrayList);
        recordWriter.writeByte(circleJoinOffer.role.code);
        recordWriter.writeLong(circleJoinOffer.issuedAt);
        recordWriter.writeLong(circleJoinOffer.expiresAt);
        byte[] bArr3 = circleJoinOffer.nonce;
        byte[] bArrCopyOf2 = Arrays.copyOf(bArr3, bArr3.length);
        Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf2), arrayList);
        if (z) {
            ListAppender.addAll(ByteArrays.asList(circleJoinOffer.getSignature()), arrayList);
        }
        return ListUtils.toByteArray(arrayList);
    }

    /**
     * Same pattern as the offer: the signature must be 64 bytes before the signed form is
     * produced.
     */
    public static final byte[] encodeSignedJoinAccept(CircleJoinAccept circleJoinAccept) {
        byte[] bArr = circleJoinAccept.signature;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        if (bArrCopyOf.length == 64) {
            return encodeJoinAcceptBody(circleJoinAccept, true);
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Join accept bytes in decodeJoinAccept's order. This method enforces two rules itself: the
     * role code must fit one byte and the epoch must be non-negative.
     */
    public static final byte[] encodeJoinAcceptBody(CircleJoinAccept circleJoinAccept, boolean z) {
        ArrayList arrayList = new ArrayList<>();
        ListAppender.addAll(ByteArrays.asList(PREFIX_CR), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.circleId.getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.getOfferHash()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.getAcceptHash()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.getStateHash()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.memberKey.getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.deviceId.getBytes()), arrayList);
        int i2 = circleJoinAccept.role.code;
        if (i2 < 0 || i2 >= 256) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        arrayList.add(Byte.valueOf((byte) i2));
        long j = circleJoinAccept.epoch;
        if (j < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The epoch is written big-endian by shifting 56, 48, down to 0: epoch 258 gives
        // 0,0,0,0,0,0,1,2.
        for (int i3 = 0; i3 < 8; i3++) {
            int i4 = (int) ((j >>> (56 - (i3 * 8))) & 255L);
            if (i4 < 0 || i4 >= 256) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            arrayList.add(Byte.valueOf((byte) i4));
        }
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.approverKey.getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinAccept.approverDeviceId.getBytes()), arrayList);
        if (z) {
            byte[] bArr2 = circleJoinAccept.signature;
            byte[] bArrCopyOf = Arrays.copyOf(bArr2, bArr2.length);
            Checks.checkExpression(bArrCopyOf, "copyOf(...)");
            ListAppender.addAll(ByteArrays.asList(bArrCopyOf), arrayList);
        }
        return ListUtils.toByteArray(arrayList);
    }

    /**
     * Both the device and the root signature must be 64 bytes; then the request is encoded with
     * both (mode 2).
     */
    public static final byte[] encodeSignedJoinRequest(CircleJoinRequest circleJoinRequest) {
        byte[] bArr = (byte[]) circleJoinRequest.deviceSignature;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        if (bArrCopyOf.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] bArr2 = (byte[]) circleJoinRequest.rootSignature;
        byte[] bArrCopyOf2 = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
        if (bArrCopyOf2.length == 64) {
            return encodeJoinRequestBody(circleJoinRequest, 2);
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /** Encodes the request followed by as many of its two signatures as {@code i2} asks for. */
    public static final byte[] encodeJoinRequestBody(CircleJoinRequest circleJoinRequest, int i2) {
        RecordWriter recordWriter = new RecordWriter(0);
        byte[] bArr = PREFIX_CJ;
        ArrayList arrayList = recordWriter.bytes;
        ListAppender.addAll(ByteArrays.asList(bArr), arrayList);
        ListAppender.addAll(ByteArrays.asList(((CircleId2) circleJoinRequest.circle).getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinRequest.getIdentityKey()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinRequest.getRootSigningKey()), arrayList);
        ListAppender.addAll(ByteArrays.asList(((CirclePublicKey) circleJoinRequest.deviceId).getBytes()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinRequest.getDeviceSigningKey()), arrayList);
        ListAppender.addAll(ByteArrays.asList(circleJoinRequest.getDeviceNoiseKey()), arrayList);
        recordWriter.writeByte(((CircleRole) circleJoinRequest.requestedRole).code);
        recordWriter.writeLong(circleJoinRequest.requestedAt);
        byte[] bArr2 = (byte[]) circleJoinRequest.nonce;
        byte[] bArrCopyOf = Arrays.copyOf(bArr2, bArr2.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        ListAppender.addAll(ByteArrays.asList(bArrCopyOf), arrayList);
        // With i2 at 1 only the device signature follows; at 2 the root signature follows it; 0 or
        // less gives the bare body.
        if (i2 >= 1) {
            byte[] bArr3 = (byte[]) circleJoinRequest.deviceSignature;
            byte[] bArrCopyOf2 = Arrays.copyOf(bArr3, bArr3.length);
            Checks.checkExpression(bArrCopyOf2, "copyOf(...)");
            ListAppender.addAll(ByteArrays.asList(bArrCopyOf2), arrayList);
        }
        if (i2 >= 2) {
            byte[] bArr4 = (byte[]) circleJoinRequest.rootSignature;
            byte[] bArrCopyOf3 = Arrays.copyOf(bArr4, bArr4.length);
            Checks.checkExpression(bArrCopyOf3, "copyOf(...)");
            ListAppender.addAll(ByteArrays.asList(bArrCopyOf3), arrayList);
        }
        return ListUtils.toByteArray(arrayList);
    }

    /**
     * Throws unless the signature is 64 bytes, so only signed manifests reach the encoder with z
     * set.
     */
    public static final byte[] encodeSignedManifest(CircleManifest manifest) {
        Checks.checkParameter(manifest, "manifest");
        if (manifest.getSignature().length == 64) {
            return encodeManifestBody(manifest, true);
        }
        throw new IllegalArgumentException("signed manifest required");
    }

    /**
     * Sizes the buffer up front: 100 header bytes, 42 per member plus 80 per device, and 64 more
     * when z is set. Two members with one and three devices give 100 + 84 + 320 = 504 bytes before
     * the signature.
     */
    public static final byte[] encodeManifestBody(CircleManifest circleManifest, boolean z) {
        Iterator it = circleManifest.members.iterator();
        int i2 = 0;
        while (it.hasNext()) {
            i2 += (((CircleMember) it.next()).devices.size() * 80) + 42;
        }
        WireBuffer wireBuffer = new WireBuffer(100 + i2 + (z ? 64 : 0), 10);
        wireBuffer.writeByte(67);
        wireBuffer.writeByte(71);
        wireBuffer.writeByte(1);
        wireBuffer.writeBytes(circleManifest.circleId.getBytes());
        wireBuffer.writeLong(circleManifest.epoch);
        byte[] bArr = circleManifest.parentHash;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Checks.checkExpression(bArrCopyOf, "copyOf(...)");
        wireBuffer.writeBytes(bArrCopyOf);
        wireBuffer.writeLong(circleManifest.issuedAt);
        wireBuffer.writeBytes(circleManifest.ownerKey.getBytes());
        List list = circleManifest.members;
        // The counts are written as single bytes, and decodeManifest accepts only 1 to 20 members
        // and 1 to 5 devices per member.
        wireBuffer.writeByte(list.size());
        for (CircleMember circleMember : (List<CircleMember>) list) {
            wireBuffer.writeBytes(circleMember.memberKey.getBytes());
            wireBuffer.writeByte(circleMember.role.code);
            wireBuffer.writeLong(circleMember.joinedAt);
            List list2 = circleMember.devices;
            wireBuffer.writeByte(list2.size());
            for (DeviceKeys deviceKeys : (List<DeviceKeys>) list2) {
                wireBuffer.writeBytes(deviceKeys.deviceId.getBytes());
                wireBuffer.writeBytes(deviceKeys.getSigningKey());
                wireBuffer.writeBytes(deviceKeys.getNoiseKey());
            }
        }
        if (z) {
            wireBuffer.writeBytes(circleManifest.getSignature());
        }
        // A field of the wrong width makes the position miss the precomputed size, and the method
        // throws.
        if (wireBuffer.position == wireBuffer.data.length) {
            return wireBuffer.data;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Inverse of decodeTransport: it refuses payloads that isCanonical rejects, then prefixes the
     * 6-byte header with the kind code and the big-endian payload length. Canonical payloads are
     * at most 12282 bytes, so the length fits the two header bytes.
     */
    public static final byte[] wrapTransport(CircleTransport circleTransport) {
        byte[] payload = circleTransport.getPayload();
        CircleTransportKind circleTransportKind = circleTransport.kind;
        if (!isCanonical(circleTransportKind, payload)) {
            throw new IllegalArgumentException("canonical signed Circle object required");
        }
        byte[] bArr = new byte[payload.length + 6];
        bArr[0] = 67;
        bArr[1] = 84;
        bArr[2] = 1;
        bArr[3] = (byte) circleTransportKind.code;
        bArr[4] = (byte) (payload.length >>> 8);
        bArr[5] = (byte) payload.length;
        ByteArrays.copyInto(6, 0, 0, 12, payload, bArr);
        return bArr;
    }
}
