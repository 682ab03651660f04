/*
 * Maps a single value to a derived one, as a one-argument function whose kind picks the
 * conversion. The kinds cover hex identity strings for circles, trust requests, peers and
 * transcripts, predicates over trust requests and state records, a JSON element descriptor and
 * JSON entry printer, SHA-256 hashing, the pipe-separated contact line format read and written
 * with VaultSyncCodec helpers, and a stats request on a video call. Some kinds build another
 * ItemMapper to format each byte, and every branch runs inside one try so checked exceptions leave
 * through sneakyThrow.
 */
package app.renbero.ui;

import app.call.VideoCallSession;
import app.chat.RankedValue;
import app.renbero.RenbeRoApp;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.delivery2.PeerInfo;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.internal.ListUtils;
import app.renbero.protocol.HexKt;
import app.renbero.regex.Charsets;
import app.renbero.regex.StringUtils;
import app.renbero.store.TrustRequestDirection;
import app.renbero.store.TrustRequestStatus;
import app.renbero.sync.ContactLineParser;
import app.renbero.sync.ContactsSyncLocalContact;
import app.renbero.sync.VaultSyncCodec;
import app.circle.CircleCodec;
import app.circle.CircleContent;
import app.circle.envelope.CircleEnvelopeContent;
import app.circle.envelope.CircleMemberRef;

import descriptors.DescriptorBuilder;

import app.galrabex.ByteFormat;

import json.DeferredDescriptor;
import json.JsonValue;
import json.internal.StringOps;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import lambdas.DescriptorProvider;

import records.StateRecord;

import media.TranscriptDocument;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.webrtc.PeerConnection;

public final class ItemMapper implements Function1 {
    /**
     * Fixed at construction; kinds with no case of their own, as well as 6, 7, 19, 20, 23 and 25
     * to 28, all fall into the default Byte formatter.
     */
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            boolean z = false;
            switch (this.kind) {
                case 0:
                    CircleMemberRef circleMemberRef = (CircleMemberRef) obj;
                    Intrinsics.checkNotNullParameter(circleMemberRef, "it");
                    // Yields the prefix circle: followed by the hex of the circle id bytes.
                    return strings.StringBuilders.concat("circle:", HexKt.toHex(circleMemberRef.circleId.toBytes()));
                case 1:
                    RankedValue rankedValue = (RankedValue) obj;
                    Intrinsics.checkNotNullParameter(rankedValue, "it");
                    return rankedValue.value;
                case 2:
                    TrustRequestRecord trustRequestRecord = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(trustRequestRecord, "it");
                    // True only for a request that is both outgoing and pending; any other
                    // direction or status gives false.
                    if (trustRequestRecord.direction == TrustRequestDirection.OUTGOING && trustRequestRecord.status == TrustRequestStatus.PENDING) {
                        z = true;
                    }
                    return Boolean.valueOf(z);
                case 3:
                    TrustRequestRecord trustRequestRecord2 = (TrustRequestRecord) obj;
                    Intrinsics.checkNotNullParameter(trustRequestRecord2, "it");
                    // Locale.ROOT keeps the lowercasing independent of the device language, so the
                    // same key bytes give the same string on every device.
                    String lowerCase = HexKt.toHex(trustRequestRecord2.request.keyBytes).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    return lowerCase;
                case 4:
                    PeerInfo peerInfo = (PeerInfo) obj;
                    Intrinsics.checkNotNullParameter(peerInfo, "it");
                    return HexKt.toHex(peerInfo.peerId);
                case 5:
                    TranscriptDocument transcriptDocument = (TranscriptDocument) obj;
                    Intrinsics.checkNotNullParameter(transcriptDocument, "it");
                    // Each byte of the transcript id is formatted by the default branch through
                    // ItemMapper(6), so each byte contributes two lowercase hex digits to the
                    // joined string.
                    return collections.ByteArrays.joinToString(transcriptDocument.transcriptId.toBytes(), new ItemMapper(6));
                case 6:
                case 7:
                case 19:
                case 20:
                case 23:
                case 25:
                case 26:
                case 27:
                case 28:
                default:
                    // Formats one Byte as two lowercase hex digits; %x treats a negative byte as
                    // unsigned, so 10 gives 0a and -1 gives ff.
                    Byte b = (Byte) obj;
                    Object[] objArr = {b};
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(objArr, 1));
                case 8:
                    Intrinsics.checkNotNullParameter((Integer) obj, "it");
                    // The Integer argument is only checked for null; each call returns a new empty
                    // insertion-ordered set, so separate keys never share one set.
                    return new LinkedHashSet();
                case 9:
                    StateRecord stateRecord = (StateRecord) obj;
                    Intrinsics.checkNotNullParameter(stateRecord, "it");
                    // True only when state is exactly 1.
                    return Boolean.valueOf(stateRecord.state == 1);
                case 10:
                    DescriptorBuilder descriptorBuilder = (DescriptorBuilder) obj;
                    // Declares the five JSON element kinds in this order, each wrapped in a
                    // DeferredDescriptor around a DescriptorProvider, with providers 10 to 14
                    // matching the names in sequence.
                    Intrinsics.checkNotNullParameter(descriptorBuilder, "$this$buildSerialDescriptor");
                    DescriptorProvider descriptorProvider = new DescriptorProvider(10);
                    DescriptorBuilder.element(descriptorBuilder, "JsonPrimitive", new DeferredDescriptor(descriptorProvider));
                    DescriptorProvider descriptorProvider2 = new DescriptorProvider(11);
                    DescriptorBuilder.element(descriptorBuilder, "JsonNull", new DeferredDescriptor(descriptorProvider2));
                    DescriptorProvider descriptorProvider3 = new DescriptorProvider(12);
                    DescriptorBuilder.element(descriptorBuilder, "JsonLiteral", new DeferredDescriptor(descriptorProvider3));
                    DescriptorProvider descriptorProvider4 = new DescriptorProvider(13);
                    DescriptorBuilder.element(descriptorBuilder, "JsonObject", new DeferredDescriptor(descriptorProvider4));
                    DescriptorProvider descriptorProvider5 = new DescriptorProvider(14);
                    DescriptorBuilder.element(descriptorBuilder, "JsonArray", new DeferredDescriptor(descriptorProvider5));
                    return unit;
                case 11:
                    Map.Entry entry = (Map.Entry) obj;
                    // Prints one object entry as the key passed through printQuoted, a colon, then
                    // the value's own string form, with no spaces between them.
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    String str = (String) entry.getKey();
                    JsonValue jsonValue = (JsonValue) entry.getValue();
                    StringBuilder sb = new StringBuilder();
                    StringOps.printQuoted(str, sb);
                    sb.append(':');
                    sb.append(jsonValue);
                    String sb2 = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                    return sb2;
                case 12:
                case 14:
                    byte[] bArr = (byte[]) obj;
                    int i = RenbeRoApp.V2;
                    Intrinsics.checkNotNullParameter(bArr, "value");
                    // MessageDigest.getInstance gives a fresh digest on every call, so calls share
                    // no digest state; a SHA-256 result is always 32 bytes whatever the input
                    // length.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(bArr);
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    return digest;
                case 13:
                    byte[] bArr2 = (byte[]) obj;
                    int i2 = RenbeRoApp.V2;
                    Intrinsics.checkNotNullParameter(bArr2, "it");
                    // Accepts any non-null byte array and does nothing with it.
                    return unit;
                case 15:
                    String line = (String) obj;
                    Intrinsics.checkNotNullParameter(line, "line");
                    // Fields are split on the pipe character, and the first field names the line
                    // format.
                    List list = StringUtils.split(line, new char[]{'|'}, 0, 6);
                    // "cc1" lines carry 7 fields, "cc2" lines carry 10
                    boolean isLegacy = Intrinsics.areEqual(collections.ListUtils.first(list), "cc1");
                    ContactsSyncLocalContact parsed = null;
                    // Passes when the line is cc1 with the right count or cc2 with the right
                    // count; for example cc2 with 9 fields fails the first test and cc1 with 10
                    // fails the second, and both return null.
                    if ((isLegacy || (list.size() == 10 && Intrinsics.areEqual(list.get(0), "cc2"))) && (!isLegacy || list.size() == 7)) {
                        int i3 = VaultSyncCodec.SCHEMA_VERSION;
                        Object peerField = list.get(1);
                        Intrinsics.checkNotNullExpressionValue(peerField, "get(...)");
                        byte[] peerIdBytes = VaultSyncCodec.decodeHex((String) peerField);
                        // The peer id must decode to exactly 8 bytes; bad hex or any other length
                        // yields null for the whole line.
                        if (peerIdBytes != null && peerIdBytes.length == 8) {
                            Object noiseField = list.get(2);
                            // A lone dash marks an absent field here and below; a present noise or
                            // signing key must decode to exactly 32 bytes or the whole line is
                            // rejected with null.
                            String noiseKeyHex = (String) (Intrinsics.areEqual((String) noiseField, "-") ? null : noiseField);
                            Object signingField = list.get(3);
                            String signingKeyHex = (String) (Intrinsics.areEqual((String) signingField, "-") ? null : signingField);
                            if (noiseKeyHex != null) {
                                byte[] decoded = VaultSyncCodec.decodeHex(noiseKeyHex);
                                if (decoded == null || decoded.length != 32) {
                                    return parsed;
                                }
                            }
                            if (signingKeyHex != null) {
                                byte[] decoded = VaultSyncCodec.decodeHex(signingKeyHex);
                                if (decoded == null || decoded.length != 32) {
                                    return parsed;
                                }
                            }
                            Object aliasField = list.get(4);
                            String aliasEncoded = (String) (Intrinsics.areEqual((String) aliasField, "-") ? null : aliasField);
                            String alias;
                            if (aliasEncoded != null) {
                                // The alias is base64url text holding UTF-8; undecodable base64
                                // rejects the line rather than dropping just the alias.
                                byte[] aliasBytes = VaultSyncCodec.decodeBase64Url(aliasEncoded);
                                if (aliasBytes == null) {
                                    return parsed;
                                }
                                alias = new String(aliasBytes, Charsets.UTF_8);
                            } else {
                                alias = null;
                            }
                            String personRootHex;
                            // Only cc2 carries the person root, at index 7, also 32 bytes when
                            // present; cc1 contacts always get null here.
                            if (!isLegacy) {
                                Object rootField = list.get(7);
                                personRootHex = (String) (Intrinsics.areEqual((String) rootField, "-") ? null : rootField);
                                if (personRootHex != null) {
                                    byte[] decoded = VaultSyncCodec.decodeHex(personRootHex);
                                    if (decoded == null || decoded.length != 32) {
                                        return parsed;
                                    }
                                } else {
                                    personRootHex = null;
                                }
                            } else {
                                personRootHex = null;
                            }
                            // The peer id is re-encoded from its decoded bytes, indices 5 and 6
                            // become true only for the exact text 1, and indices 8 and 9 go
                            // through optionalField together with the legacy flag.
                            parsed = new ContactsSyncLocalContact(VaultSyncCodec.encodeHex(peerIdBytes), noiseKeyHex, signingKeyHex, VaultSyncCodec.normalizeText(alias), Intrinsics.areEqual(list.get(5), "1"), Intrinsics.areEqual(list.get(6), "1"), personRootHex, ContactLineParser.optionalField(8, list, isLegacy), ContactLineParser.optionalField(9, list, isLegacy));
                        }
                    }
                    return parsed;
                case 16:
                    ContactsSyncLocalContact contactsSyncLocalContact = (ContactsSyncLocalContact) obj;
                    // Writes the cc2 form with ten fields in the positions case 15 reads back:
                    // absent values become a dash, free text becomes base64url of its UTF-8 bytes,
                    // and booleans become 1 or 0.
                    Intrinsics.checkNotNullParameter(contactsSyncLocalContact, "contact");
                    String str2 = contactsSyncLocalContact.noisePublicKeyHex;
                    if (str2 == null) {
                        str2 = "-";
                    }
                    String str3 = contactsSyncLocalContact.signingPublicKeyHex;
                    if (str3 == null) {
                        str3 = "-";
                    }
                    String str4 = contactsSyncLocalContact.alias;
                    if (str4 != null) {
                        int i4 = VaultSyncCodec.SCHEMA_VERSION;
                        byte[] bytes = str4.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        str4 = VaultSyncCodec.encodeBase64Url(bytes);
                    } else {
                        str4 = "-";
                    }
                    String str5 = contactsSyncLocalContact.verified ? "1" : "0";
                    String str6 = contactsSyncLocalContact.remoteVerified ? "1" : "0";
                    String str7 = contactsSyncLocalContact.personRootIdentityIdHex;
                    if (str7 == null) {
                        str7 = "-";
                    }
                    String str8 = contactsSyncLocalContact.profileName;
                    if (str8 != null) {
                        int i5 = VaultSyncCodec.SCHEMA_VERSION;
                        byte[] bytes2 = str8.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                        str8 = VaultSyncCodec.encodeBase64Url(bytes2);
                    } else {
                        str8 = "-";
                    }
                    String str9 = contactsSyncLocalContact.deviceName;
                    String str10 = "-";
                    if (str9 != null) {
                        int i6 = VaultSyncCodec.SCHEMA_VERSION;
                        byte[] bytes3 = str9.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
                        str10 = VaultSyncCodec.encodeBase64Url(bytes3);
                    }
                    // Base64url and hex text contain no pipe character, so the encoded fields
                    // cannot shift the field positions when case 15 splits the line.
                    return collections.ListUtils.joinToString(ListUtils.fromArray(new String[]{"cc2", contactsSyncLocalContact.peerIdHex, str2, str3, str4, str5, str6, str7, str8, str10}), "|", null, null, null, 62);
                case 17:
                    // Pads the hex text of the byte to a width of two through
                    // StringUtils.padStart.
                    return StringUtils.padStart(2, ByteFormat.formatHex((Byte) obj));
                case 18:
                    VideoCallSession videoCallSession = (VideoCallSession) obj;
                    Intrinsics.checkNotNullParameter(videoCallSession, "it");
                    PeerConnection peerConnection = videoCallSession.peerConnection;
                    // The compareAndSet lets only one stats request be in flight: a call while
                    // busy is true does nothing, as does a call after close or when no peer
                    // connection exists.
                    if (peerConnection != null && !videoCallSession.closed.get() && videoCallSession.busy.compareAndSet(false, true)) {
                        try {
                            peerConnection.getStats(new stats.StatsCallback(videoCallSession, 1));
                        } catch (Exception unused) {
                            // If getStats throws, busy is cleared here so a later call can try
                            // again; on success this branch leaves it set.
                            videoCallSession.busy.set(false);
                        }
                    }
                    return unit;
                case 21:
                    CircleEnvelopeContent circleEnvelopeContent = (CircleEnvelopeContent) obj;
                    Intrinsics.checkNotNullParameter(circleEnvelopeContent, "it");
                    // Unwraps the inner content from the envelope.
                    return circleEnvelopeContent.content;
                case 22:
                    CircleContent circleContent = (CircleContent) obj;
                    Intrinsics.checkNotNullParameter(circleContent, "it");
                    // Encoding and then decoding yields a CircleContent rebuilt from its encoded
                    // form.
                    return CircleCodec.decodeObject(CircleCodec.encodeObject(circleContent));
                case 24:
                    byte[] bArr3 = (byte[]) obj;
                    Intrinsics.checkNotNullParameter(bArr3, "it");
                    // Derives the peer id from the static key with NoiseCrypto and formats its
                    // bytes through the default branch via ItemMapper(25), two hex digits per
                    // byte.
                    return collections.ByteArrays.joinToString(NoiseCrypto.INSTANCE.peerIdFromStatic(bArr3), new ItemMapper(25));
            }
        } catch (Throwable th) {
            // sneakyThrow never returns; this throw only satisfies the compiler's flow analysis.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (e.g. from MessageDigest) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
