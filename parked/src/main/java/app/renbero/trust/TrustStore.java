/*
 * Packs several unrelated roles into one final class, and the role depends on how the fields were
 * set up: an Ed25519 signer over a SignatureBuffer, two 4x4 float matrices with a ValueQueue, a
 * spatializer-state watcher, a track host that wraps type-3 channels, a delivery snapshot store, a
 * trust-request store and a chat-message store. The untyped fields primary, secondary and tertiary
 * hold whatever the role needs, and each method casts them to the types it expects. Calling a
 * method that belongs to another role therefore fails with a ClassCastException. In the store
 * roles, mutating methods build a fresh LinkedHashMap, persist it, and only then swap it into the
 * field. Static helpers validate hex keys, map chat records to UI messages and back, verify signed
 * trust requests and serialize the trust store as text.
 */
package app.renbero.trust;

import helpers.CancellationCodec;
import app.galrabex.Closeables;
import helpers.Radix;

import support.CryptoProperties;
import support.Failures;
import support.ListFactory;

import hashing.RecordHasher;

import media.Callback;
import media.Channel;
import media.Host;

import signing.SignatureBuffer;

import video.ValueQueue;

import subtitle.ChannelProfile;
import subtitle.ChannelWrapper;

import audio.ContextServices;

import app.audio.SpatializerStateListener;

import concurrent.HandlerExecutor;

import persist.SnapshotStore;

import app.browser.BrowserNativeChatMessage;
import app.browser.BrowserNativeSignals;
import app.browser.BrowserTextDeliveryLimits;
import browser.DecodedRecord;
import app.browser.DeferredLookup;
import app.browser.DeliveryState2;
import app.browser.EntryComparator;
import app.browser.IndexedEntry;
import browser.RecordTransition;
import app.browser.SortEntry;
import app.browser.SortKey;

import dallavex.LocalPeer;
import dallavex.PublicIdentity;
import dallavex.TrustCancellationMessage;
import dallavex.TrustCancellationState;
import dallavex.TrustCancellations;
import dallavex.TrustControlCodec;

import results.Failure;
import results.KeyValue;

import app.chat.action.ChatMessageRecord;
import app.chat.action.ChatWireCodec;
import app.chat.action.MessageActionsUtil;

import errors.UnmatchedBranchException;

import app.chat.ChatMessage;
import chat.EnumSwitchMaps;
import app.chat.SortComparator;
import app.chat.UrlTokenCodec;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import collections.ByteArrays;
import collections.IterableUtils;
import collections.ListUtils;
import collections.MapUtils;
import collections.MutableLists;
import collections.NoItems;
import collections.SetUtils;

import app.circle.ValueFormatter;

import app.renbero.dedup.ActiveTrustIdentity;
import app.renbero.dedup.FunctionReferenceAdapter;
import records.PredicateReference;
import app.renbero.dedup.RecordJournal;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.dedup.TrustRequestTransition;

import app.sorting.ChainedComparator;
import sorting.MapEntryComparator;

import tasks.DispatchRunnable;

import scheduling.RefreshScheduler;

import fileio.FileBytes;

import sequences.Seq;
import sequences.Sequences;

import params.Ed25519KeyWrapper;
import params.Ed25519PrivateKey;
import params.Ed25519PublicKey;

import functions.Action;
import functions.Transform;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.protocol.HexKt;
import app.renbero.shared.delivery.DeliveryRouteClass;
import app.renbero.shared.delivery.DeliveryState;
import app.renbero.shared.trust.TrustCancellationKind;
import app.renbero.shared.trust.TrustControlKind;
import app.renbero.store.TrustRequestDirection;
import app.renbero.store.TrustRequestStatus;
import app.renbero.ui.model.DeliveryRoute;
import app.renbero.ui.model.DeliveryStatus;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TrustStore implements Host, org.bouncycastle.crypto.K_2 {
    /**
     * Role-dependent slot. Depending on the role it holds a SignatureBuffer, a float[16], a
     * wrapped Host, a Spatializer, a SnapshotStore (also used as the lock), the local peer id
     * bytes, or the chat record map keyed by dedupKey.
     */
    public Object primary;
    /**
     * Role-dependent slot. Depending on the role it holds a second matrix, a ChannelProfile, a
     * Handler, a RecordHasher, an Ed25519PrivateKey, a RecordJournal or a SecureBlobStore.
     */
    public Object secondary;
    /**
     * Role-dependent slot. Depending on the role it holds a ValueQueue, a SparseArray of channel
     * wrappers, a spatializer listener, delivery limits, an Ed25519PublicKey, the trust record map
     * keyed by request-id hex, a UrlTokenCodec or a RefreshScheduler.
     */
    public Object tertiary;
    /**
     * Meaning depends on the role. It marks signing versus verifying mode, a non-zero immersive
     * audio level, a usable snapshot or trust store, chat records already loaded, a refresh that
     * may still be posted, or that a track of another type was requested.
     */
    public boolean enabled;

    /**
     * Kind 6 prepares the Ed25519 signer buffer. Kind 8 allocates two 4x4 matrices and a
     * ValueQueue. Any other kind gets a plain lock object, two empty lists and enabled set to
     * true.
     */
    public TrustStore(int kind) {
        switch (kind) {
            case 6:
                primary = new SignatureBuffer(0);
                return;
            case 8:
                primary = new float[16];
                secondary = new float[16];
                tertiary = new ValueQueue();
                return;
            default:
                primary = new Object();
                secondary = new ArrayList<>();
                tertiary = new ArrayList<>();
                enabled = true;
                return;
        }
    }

    /**
     * Feeds one message byte into the signature buffer. Any throwable from the write is rethrown
     * unchecked, so the interface method needs no throws clause.
     */
    @Override
    public void update(byte b) {
        try {
            ((SignatureBuffer) primary).write(b);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same as the single-byte form, applied to bytes from offset up to offset + length.
     */
    @Override
    public void update(byte[] bytes, int offset, int length) {
        try {
            ((SignatureBuffer) primary).write(bytes, offset, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Track host role. Keeps the delegate host and the profile that each wrapper receives, plus a
     * SparseArray cache of wrapped type-3 channels keyed by track id.
     */
    public TrustStore(Host host, ChannelProfile profile) {
        primary = host;
        secondary = profile;
        tertiary = new SparseArray<>();
    }

    /**
     * Spatializer role. The listener is registered only when an AudioManager is available and
     * disabled is null or false. Otherwise every field is cleared and enabled stays false.
     */
    public TrustStore(Context context, Runnable onChanged, Boolean disabled) {
        AudioManager manager;
        if (context == null) {
            manager = null;
        } else {
            manager = ContextServices.audioManager(context);
        }
        if (manager != null && (disabled == null || !disabled)) {
            Spatializer spatializer = manager.getSpatializer();
            primary = spatializer;
            // enabled records whether the spatializer currently reports any immersive audio level
            // other than zero.
            enabled = spatializer.getImmersiveAudioLevel() != 0;
            // Looper.myLooper() is null on a thread without a looper, so requireNonNull makes
            // construction fail there instead of building a Handler with no looper.
            Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
            secondary = handler;
            SpatializerStateListener listener = new SpatializerStateListener(onChanged);
            tertiary = listener;
            // State changes reach the listener, which runs onChanged, on this Handler's thread, so
            // onChanged runs on the constructing thread.
            spatializer.addOnSpatializerStateChangedListener(new HandlerExecutor(handler, 2), listener);
            return;
        }
        primary = null;
        enabled = false;
        secondary = null;
        tertiary = null;
    }

    /**
     * Snapshot role. The store is both the lock and the backing text, the hasher checks entry
     * records, and the limits object is kept. The stored snapshot is parsed once up front, so a
     * corrupt snapshot leaves the store disabled.
     */
    public TrustStore(SnapshotStore store, RecordHasher hasher) {
        BrowserTextDeliveryLimits limits = new BrowserTextDeliveryLimits();
        // Each check requires a limit not to exceed its ceiling. With these constants none of them
        // throws.
        if (64 > Math.min(256, 64)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (16 > Math.min(64, 16)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (8192 > Math.min(16384, 8192)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        primary = store;
        secondary = hasher;
        tertiary = limits;
        enabled = true;
        // enabled was just set, so the parse always runs. parseSnapshot itself clears enabled on
        // invalid text, and any throwable it raises also disables the store instead of failing
        // construction.
        if (enabled) {
            try {
                synchronized ((SnapshotStore) primary) {
                    parseSnapshot();
                }
            } catch (Throwable e) {
                enabled = false;
            }
        }
    }

    /**
     * Compares only the request id and the three key fields of each party, by array content.
     * Signature, kind and timestamps are ignored, so two differently signed copies of the same
     * request compare equal.
     */
    public static boolean sameKeys(PublicIdentity first, PublicIdentity second) {
        return Arrays.equals(first.requestId, second.requestId)
                && Arrays.equals(first.firstPeerId, second.firstPeerId)
                && Arrays.equals(first.firstNoiseKey, second.firstNoiseKey)
                && Arrays.equals(first.firstSigningKey, second.firstSigningKey)
                && Arrays.equals(first.secondPeerId, second.secondPeerId)
                && Arrays.equals(first.secondNoiseKey, second.secondNoiseKey)
                && Arrays.equals(first.secondSigningKey, second.secondSigningKey);
    }

    /**
     * Compares two requests by their full codec encoding, so every encoded field counts. If
     * encoding either one throws, the failure is caught and the answer is false instead of an
     * exception.
     */
    public static boolean sameEncoding(PublicIdentity first, PublicIdentity second) {
        Object result;
        try {
            result = Arrays.equals(TrustControlCodec.encode(first), TrustControlCodec.encode(second));
        } catch (Throwable e) {
            result = Failures.create(e);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (result instanceof Failure ? fallback : result);
    }

    /**
     * Converts a stored record to the UI model. When peerHex is null the conversation is used as
     * the peer, except that the conversation "public" becomes a null peer.
     */
    public static ChatMessage toMessage(ChatMessageRecord record) {
        String id = record.id;
        DeliveryRoute route = null;
        String peer = record.peerHex;
        if (peer == null) {
            peer = record.conversation;
            if (Objects.equals(peer, "public")) {
                peer = null;
            }
        }
        DeliveryState state = record.deliveryState;
        DeliveryStatus status;
        // State ordinals 1 to 4 all show as Queued and 8 to 10 as Failed. An ordinal above 10
        // throws UnmatchedBranchException, so adding a DeliveryState constant needs a case here.
        switch (state.ordinal()) {
            case 0:
                status = DeliveryStatus.Created;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                status = DeliveryStatus.Queued;
                break;
            case 5:
                status = DeliveryStatus.SentToLink;
                break;
            case 6:
                status = DeliveryStatus.Delivered;
                break;
            case 7:
                status = DeliveryStatus.Read;
                break;
            case 8:
            case 9:
            case 10:
                status = DeliveryStatus.Failed;
                break;
            default:
                throw new UnmatchedBranchException(0);
        }
        // Route class ordinals 0 and 3 both show as Direct. Any ordinal above 4 throws.
        switch (record.routeClass.ordinal()) {
            case 0:
                route = DeliveryRoute.Direct;
                break;
            case 1:
                route = DeliveryRoute.Mesh;
                break;
            case 2:
                route = DeliveryRoute.Courier;
                break;
            case 3:
                route = DeliveryRoute.Direct;
                break;
            // Route class ordinal 4 gives a route, Queued, only while the state ordinal is 1 or 4.
            // Otherwise the route stays null. For example, state ordinal 2 with route class 4
            // gives status Queued and a null route.
            case 4: {
                int stateOrdinal = state.ordinal();
                if (stateOrdinal == 1 || stateOrdinal == 4) {
                    route = DeliveryRoute.Queued;
                }
                break;
            }
            default:
                throw new UnmatchedBranchException(0);
        }
        return new ChatMessage(id, record.text, record.outgoing, record.timestampMs, peer, record.senderName,
                record.channel, record.isPrivate, record.isRelay, status, record.originalSender, record.replyToId,
                record.readAtMs, route);
    }

    /**
     * Returns null, so the caller drops the message, when the conversation or id is empty or
     * longer than 64 chars, or the text exceeds 4096 UTF-8 bytes. Optional fields that break their
     * own limits become null instead of rejecting the whole record.
     */
    public static ChatMessageRecord fromMessage(ChatMessage message, String conversation) {
        if (conversation.length() == 0 || conversation.length() > 64 || message.id.length() == 0
                || message.id.length() > 64 || StringUtils2.encodeUtf8(message.text).length > 4096) {
            return null;
        }
        long timestamp = message.timestampMs;
        // Negative timestamps are clamped, so -5 is stored as 0.
        long clampedTimestamp = timestamp < 0L ? 0L : timestamp;
        String originalSender = message.originalSender;
        String validOriginalSender = originalSender != null && originalSender.length() <= 64 ? originalSender : null;
        String senderName = message.senderName;
        // Sender name is limited by UTF-8 byte length, not char count. Thirty characters of a
        // three-byte script (90 bytes) are dropped, while 64 ASCII characters are kept.
        String validSenderName = senderName != null && StringUtils2.encodeUtf8(senderName).length <= 64 ? senderName : null;
        String channel = message.channel;
        String validChannel = channel != null && channel.length() <= 32 ? channel : null;
        DeliveryStatus status = message.status;
        DeliveryState state;
        // Status ordinals 0 to 5 map to one state each, and any other ordinal throws. toMessage
        // folds several states into one status, so reading a record and saving it again can change
        // its stored state.
        switch (status.ordinal()) {
            case 0:
                state = DeliveryState.DRAFT;
                break;
            case 1:
                state = DeliveryState.SEALED_STORED;
                break;
            case 2:
                state = DeliveryState.TRANSPORT_ACCEPTED;
                break;
            case 3:
                state = DeliveryState.REMOTE_RECEIVED;
                break;
            case 4:
                state = DeliveryState.READ;
                break;
            case 5:
                state = DeliveryState.RETRYABLE_ERROR;
                break;
            default:
                throw new UnmatchedBranchException(0);
        }
        DeliveryRoute route = message.route;
        int mapped;
        // A null route becomes -1 and then UNKNOWN. Otherwise the route ordinal goes through the
        // lookup table, whose values 1 to 4 choose the class, with 4 also giving UNKNOWN.
        if (route == null) {
            mapped = -1;
        } else {
            mapped = EnumSwitchMaps.$SwitchMap$app$renbero$ui$model$DeliveryStatus[route.ordinal()];
        }
        DeliveryRouteClass routeClass;
        switch (mapped) {
            case -1:
                routeClass = DeliveryRouteClass.UNKNOWN;
                break;
            case 1:
                routeClass = DeliveryRouteClass.DIRECT;
                break;
            case 2:
                routeClass = DeliveryRouteClass.RELAY;
                break;
            case 3:
                routeClass = DeliveryRouteClass.CARRIER;
                break;
            case 4:
                routeClass = DeliveryRouteClass.UNKNOWN;
                break;
            default:
                throw new UnmatchedBranchException(0);
        }
        String replyToId = message.replyToId;
        String validReplyToId = replyToId != null && replyToId.length() <= 64 ? replyToId : null;
        String peerHex = message.peerHex;
        String validPeerHex = peerHex != null && peerHex.length() <= 64 ? peerHex : null;
        Long readAtMs = message.readAtMs;
        // The flag passed after routeClass is always false here. readAtMs is passed through
        // without any check.
        return new ChatMessageRecord(conversation, message.id, message.text, message.outgoing, clampedTimestamp,
                validOriginalSender, validSenderName, validChannel, message.isPrivate, message.isRelay, state,
                routeClass, validReplyToId, false, readAtMs, validPeerHex);
    }

    /**
     * Accepts a request only when the signature is 64 bytes long, each party's peer id equals the
     * id derived from that party's noise static key, and the Ed25519 signature by
     * request.signerKey() verifies. Any mismatch returns false; nothing throws for a bad
     * signature.
     */
    public static boolean verifySignature(PublicIdentity request) {
        byte[] signature = request.signature;
        if (signature.length == 64) {
            NoiseCrypto crypto = NoiseCrypto.INSTANCE;
            if (Arrays.equals(crypto.peerIdFromStatic(request.firstNoiseKey), request.firstPeerId)
                    && Arrays.equals(crypto.peerIdFromStatic(request.secondNoiseKey), request.secondPeerId)) {
                Ed25519Keys keys = Ed25519Keys.INSTANCE;
                byte[] signerKey = request.signerKey();
                byte[] magic = TrustControlCodec.MAGIC;
                // The signature covers the request encoded with an empty signature field.
                if (keys.verify(signerKey,
                        TrustControlCodec.signedPayload(PublicIdentity.copy$default(request, null, null, null, null,
                                null, null, null, null, null, 0L, 0L, null, null, null, null, new byte[0], 32767)),
                        signature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when holderHex is 64 and idHex is 16 lowercase hex chars and each has at least one
     * digit other than '0'. Uppercase hex fails validHex. An all-zero holder returns false before
     * idHex is looked at.
     */
    public static boolean hasNonZeroKey(SortKey key) {
        String holderHex = validHex(64, key.holderHex);
        if (holderHex != null) {
            for (int i = 0; i < holderHex.length(); i++) {
                if (holderHex.charAt(i) != '0') {
                    String idHex = validHex(16, key.idHex);
                    if (idHex != null) {
                        for (int j = 0; j < idHex.length(); j++) {
                            if (idHex.charAt(j) != '0') {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * now is a boxed Long and is unboxed here, so it must not be null. A negative now never counts
     * as expired.
     */
    public static boolean isExpired(TrustRequestRecord record, Long now) {
        TrustCancellationState cancellation = record.cancellationState;
        long zero = 0L;
        PublicIdentity request = record.request;
        if (cancellation != null) {
            // With a cancellation, only the request's default expiry from TrustCancellations
            // matters. Acceptance and grant times are ignored.
            if (now < 0L || now < TrustCancellations.defaultExpiry(request)) {
                return false;
            }
        } else {
            if (now < 0L) {
                return false;
            }
            long nowMs = now;
            PublicIdentity acceptance = record.acceptance;
            long acceptedUntil = acceptance != null ? acceptance.expiresAtMs : 0L;
            PublicIdentity grant = record.grant;
            // Without a cancellation, expiry is the latest of the request, acceptance and grant
            // times, with absent ones counting as 0. For example, a request expiring at 100 with a
            // grant at 500 is not expired at now 300.
            long max = Math.max(acceptedUntil, grant != null ? grant.expiresAtMs : zero);
            if (nowMs < Math.max(request.expiresAtMs, max)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns text unchanged when it has exactly length chars, each '0'-'9' or 'a'-'f', and null
     * otherwise. ':' and 'g' are the characters just past '9' and 'f', so both comparisons are
     * half-open ranges.
     */
    public static String validHex(int length, String text) {
        if (text.length() == length) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g')) {
                    return null;
                }
            }
            return text;
        }
        return null;
    }

    /**
     * Only a 32-byte array with at least one non-zero byte is formatted. Leaving the labelled
     * block early skips the nulling, so an all-zero array or one of any other length yields null.
     */
    public static String toKeyString(byte[] bytes) {
        checked: {
            if (bytes.length == 32) {
                int length = bytes.length;
                for (int i = 0; i < length; i++) {
                    if (bytes[i] != 0) {
                        break checked;
                    }
                }
            }
            bytes = null;
        }
        if (bytes != null) {
            // Uses the same joinToString formatting that other methods compare against the hex key
            // fields.
            return ByteArrays.joinToString(bytes, new ValueFormatter(17));
        }
        return null;
    }

    /**
     * Builds a key only from a valid holder (see toKeyString) and an 8-byte id with at least one
     * non-zero byte. Otherwise it returns null.
     */
    public static SortKey toSortKey(byte[] holder, byte[] id) {
        String holderHex = toKeyString(holder);
        if (holderHex != null && id.length == 8) {
            for (byte b : id) {
                if (b != 0) {
                    return new SortKey(holderHex, ByteArrays.joinToString(id, new ValueFormatter(17)));
                }
            }
        }
        return null;
    }

    /**
     * Resets view to identity, then sets elements 0, 2, 8 and 10 from rotationMatrix elements 8
     * and 10, divided by their combined length. This keeps a single-axis rotation in OpenGL
     * column-major layout. If both source elements are 0, the divisor is 0 and those entries
     * become NaN.
     */
    public static void computeRotation(float[] view, float[] rotationMatrix) {
        Matrix.setIdentityM(view, 0);
        float fSqrt = (float) Math.sqrt((rotationMatrix[8] * rotationMatrix[8]) + (rotationMatrix[10] * rotationMatrix[10]));
        view[0] = rotationMatrix[10] / fSqrt;
        view[2] = rotationMatrix[8] / fSqrt;
        view[8] = (-rotationMatrix[8]) / fSqrt;
        view[10] = rotationMatrix[10] / fSqrt;
    }

    /**
     * "-" is the placeholder that serialize writes for an absent value, and it decodes to null.
     * Input is URL-safe Base64, which Java's decoder accepts with or without padding. Any decoding
     * or codec failure also yields null.
     */
    public static PublicIdentity decodeRequest(String token) {
        if (!token.equals("-")) {
            try {
                byte[] magic = TrustControlCodec.MAGIC;
                byte[] bytes = Base64.getUrlDecoder().decode(token);
                return TrustControlCodec.decode(bytes);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes a version header, then one line per record: direction, status, request, acceptance,
     * decline, grant and revocation, joined by '|'. v2 adds a receipt column; v3 adds receipt and
     * cancellation columns.
     */
    public static String serialize(LinkedHashMap records) {
        StringBuilder builder = new StringBuilder();
        boolean hasCancellations = false;
        for (Object record : records.values()) {
            if (((TrustRequestRecord) record).cancellationState != null) {
                hasCancellations = true;
                break;
            }
        }
        // Any cancellation forces v3, which also carries the receipt column. So hasReceipts starts
        // true, and records are scanned for receipts only when no record has a cancellation.
        boolean hasReceipts = true;
        if (!hasCancellations) {
            hasReceipts = false;
            for (Object record : records.values()) {
                if (((TrustRequestRecord) record).revocationReceipt != null) {
                    hasReceipts = true;
                    break;
                }
            }
        }
        // The header is chosen from the data, so a store with no receipts or cancellations is
        // still written in the oldest format.
        builder.append(hasCancellations ? "trust-consent-store-v3" : hasReceipts ? "trust-consent-store-v2" : "trust-consent-store-v1");
        builder.append('\n');
        // Sorting by key makes the text independent of the map's insertion order, so equal maps
        // always produce the same output.
        Collection sorted = MapUtils.toSortedMap(records).values();
        for (TrustRequestRecord record : (Collection<TrustRequestRecord>) sorted) {
            builder.append(record.direction.name());
            builder.append('|');
            builder.append(record.status.name());
            builder.append('|');
            builder.append(encodeRecord(record.request));
            builder.append('|');
            // "-" marks an absent value in every optional column. decodeRequest maps it back to
            // null.
            String cancellationText = "-";
            PublicIdentity acceptance = record.acceptance;
            builder.append(acceptance != null ? encodeRecord(acceptance) : "-");
            builder.append('|');
            PublicIdentity decline = record.decline;
            builder.append(decline != null ? encodeRecord(decline) : "-");
            builder.append('|');
            PublicIdentity grant = record.grant;
            builder.append(grant != null ? encodeRecord(grant) : "-");
            builder.append('|');
            PublicIdentity revocation = record.revocation;
            builder.append(revocation != null ? encodeRecord(revocation) : "-");
            if (hasReceipts) {
                builder.append('|');
                PublicIdentity receipt = record.revocationReceipt;
                builder.append(receipt != null ? encodeRecord(receipt) : "-");
            }
            if (hasCancellations) {
                builder.append('|');
                TrustCancellationState cancellation = record.cancellationState;
                if (cancellation != null) {
                    // The cancellation state is written as unpadded URL-safe Base64 of
                    // CancellationCodec's encoding, so it cannot contain '|' or a newline.
                    String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(CancellationCodec.encode(cancellation));
                    if (encoded != null) {
                        cancellationText = encoded;
                    }
                }
                builder.append(cancellationText);
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * Unpadded URL-safe Base64 uses no '|' or newline, so an encoded request cannot break the
     * line-and-column layout that serialize writes.
     */
    public static String encodeRecord(PublicIdentity request) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(TrustControlCodec.encode(request));
    }

    /**
     * ORs the XOR of every byte pair, so the loop always runs the full length whether or not an
     * early byte differs. Arrays of different lengths return false at once.
     */
    public static boolean constantTimeEquals(byte[] first, byte[] second) {
        if (first.length == second.length) {
            int length = first.length;
            int diff = 0;
            for (int i = 0; i < length; i++) {
                diff |= first[i] ^ second[i];
            }
            if (diff == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses consecutive pairs of hex digits. An odd trailing char is ignored, and a pair that is
     * not hex throws NumberFormatException. For example, "0aff" gives {10, -1}, because 255 cast
     * to byte is -1.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int start = i * 2;
            String pair = hex.substring(start, start + 2);
            Radix.check(16);
            bytes[i] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }

    /**
     * Merges incoming records with the loaded ones through MessageActionsUtil, re-keys them by
     * dedupKey and persists only what changed. An empty list returns true without loading or
     * writing.
     */
    public synchronized boolean replaceWith(List messages) {
        if (messages.isEmpty()) {
            return true;
        }
        // load() fills primary with the record map on first use. The cast to Map below depends on
        // that.
        load();
        Iterable merged = MessageActionsUtil.mergeByLowercaseKey(MessageActionsUtil.mergeDeliveries(
                ListUtils.merge(messages, ListUtils.toList((Iterable) ((Map) primary).values()))));
        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(merged, 10));
        // The map is sized for the merged count but never below 16.
        LinkedHashMap map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : merged) {
            map.put(((ChatMessageRecord) item).dedupKey(), item);
        }
        return persistDiff(map);
    }

    /**
     * Runs the lookup under the snapshot lock via runSafely. If it throws, the store is disabled
     * and an empty list comes back.
     */
    public List getRequestsFor(byte[] peerId, boolean includeCancelled) {
        return (List) runSafely(NoItems.INSTANCE, new DeferredLookup(peerId, this, includeCancelled));
    }

    /**
     * A snapshot that fails validation or the size limit yields null text, which disables the
     * store. A failed commit only returns false and leaves the store enabled.
     */
    public boolean saveSnapshot(DeliveryState2 snapshot) {
        String text = serializeSnapshot(snapshot);
        if (text == null) {
            enabled = false;
            return false;
        }
        if (!((SnapshotStore) primary).commitValue(text)) {
            return false;
        }
        return true;
    }

    /**
     * If every stored key is still present, only new or changed records are appended to the
     * journal. If some stored key is missing, the whole journal is rewritten through saveMap,
     * unless merging the new map with the stored records rebuilds the same map. On that path
     * primary is replaced only by saveMap.
     */
    public boolean persistDiff(LinkedHashMap records) {
        Iterable currentKeys = (Iterable) ((Map) this.primary).keySet();
        keysKept: {
            // An empty stored key set counts as every key kept, so the first save always takes the
            // append path.
            if (!(currentKeys instanceof Collection) || !((Collection) currentKeys).isEmpty()) {
                Iterator iterator = currentKeys.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break keysKept;
                    }
                } while (records.containsKey((String) iterator.next()));
                // Some stored key is missing: rewrite everything unless merging restores the same map.
                List current = ListUtils.toList((Iterable) ((Map) this.primary).values());
                Iterable merged = MessageActionsUtil.mergeByLowercaseKey(MessageActionsUtil.mergeDeliveries(
                        ListUtils.merge((Iterable) records.values(), current)));
                int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(merged, 10));
                Map map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                for (Object item : merged) {
                    map.put(((ChatMessageRecord) item).dedupKey(), item);
                }
                // If the merge rebuilds exactly records, the missing keys were only merged
                // duplicates, so the cheaper append path below is still correct.
                if (!map.equals(records)) {
                    return saveMap(records);
                }
            }
        }
        // Records whose stored copy is equal are skipped. An unchanged map therefore appends
        // nothing and returns true without touching primary.
        ArrayList changed = new ArrayList<>();
        for (Object item : (Iterable) records.values()) {
            ChatMessageRecord record = (ChatMessageRecord) item;
            if (!Objects.equals(((Map) this.primary).get(record.dedupKey()), record)) {
                changed.add(item);
            }
        }
        if (!changed.isEmpty()) {
            RecordJournal journal = (RecordJournal) secondary;
            ArrayList lines = new ArrayList<>(IterableUtils.collectionSizeOrDefault(changed, 10));
            int size = changed.size();
            int index = 0;
            while (index < size) {
                Object item = changed.get(index);
                index++;
                lines.add(ChatWireCodec.encodeRecord((ChatMessageRecord) item));
            }
            int appended;
            append: {
                synchronized (journal) {
                    if (lines.isEmpty()) {
                        appended = 1;
                    } else {
                        // wasEmpty notes whether the journal had no bytes before this append. Only
                        // then can the whole file equal the frames just written.
                        int wasEmpty = journal.file.exists() && journal.file.length() != 0L ? 0 : 1;
                        byte[] frames;
                        // If encoding the frames throws, appended is 0 and nothing is written to
                        // the file.
                        try {
                            frames = journal.encodeFrames(journal.key, lines);
                        } catch (Exception e) {
                            appended = 0;
                            break append;
                        }
                        // The labelled blocks give appended 1 only after write, flush, fsync and
                        // close all succeed. A failure to open, write or close gives appended 0.
                        written: {
                            failed: {
                                FileOutputStream stream;
                                try {
                                    stream = new FileOutputStream(journal.file, true);
                                } catch (Exception e) {
                                    break failed;
                                }
                                try {
                                    stream.write(frames);
                                    stream.flush();
                                    stream.getFD().sync();
                                } catch (Throwable cause) {
                                    try {
                                        Closeables.closeFinally(stream, cause);
                                        throw cause;
                                    } catch (Exception e) {
                                        break failed;
                                    }
                                }
                                try {
                                    stream.close();
                                    appended = 1;
                                    break written;
                                } catch (Exception e) {
                                }
                            }
                            appended = 0;
                        }
                        // Compaction needs a successful append, both compaction flags set, a file
                        // of at most 16 MiB, and a running appended-line count of at least 128.
                        // Because && short-circuits, the count grows only when the earlier
                        // conditions hold.
                        if (appended != 0 && journal.compactionEnabled && journal.compactable
                                && journal.file.length() <= 16777216L
                                && (journal.appendedCount += (long) lines.size()) >= 128L) {
                            try {
                                byte[] contents;
                                if (wasEmpty != 0) {
                                    contents = FileBytes.read(journal.file);
                                } else {
                                    contents = null;
                                }
                                // If the file holds exactly the frames just written, it is
                                // rewritten from these lines and the counter is reset. Otherwise
                                // the whole journal is read back. Exceptions are swallowed because
                                // the append has already succeeded.
                                if (contents != null && Arrays.equals(contents, frames)) {
                                    ArrayList encoded = new ArrayList<>(IterableUtils.collectionSizeOrDefault(lines, 10));
                                    int lineCount = lines.size();
                                    int lineIndex = 0;
                                    while (lineIndex < lineCount) {
                                        Object line = lines.get(lineIndex);
                                        lineIndex++;
                                        encoded.add(StringUtils2.fromBytes(StringUtils2.encodeUtf8((String) line)));
                                    }
                                    journal.rewrite(encoded, contents);
                                    journal.appendedCount = 0L;
                                } else {
                                    journal.readAll();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // A failed append leaves primary unchanged, so memory and journal stay in step.
            if (appended == 0) {
                return false;
            }
            // The new map replaces primary only after the append is on disk.
            this.primary = records;
            RecordJournal current = (RecordJournal) secondary;
            int frameCount;
            counted: {
                unreadable: {
                    synchronized (current) {
                        if (current.file.exists()) {
                            byte[] bytes;
                            int offset;
                            try {
                                bytes = FileBytes.read(current.file);
                                offset = 0;
                                frameCount = 0;
                            } catch (Exception e) {
                                break unreadable;
                            }
                            // Counts frames by walking length prefixes: each frame is a 4-byte
                            // length followed by 28 to 65564 bytes. Counting stops at the first
                            // length outside that range or one that runs past the end. A prefix of
                            // 40 moves offset forward by 44.
                            while (offset <= bytes.length - 4) {
                                int frameLength = RecordJournal.readInt(offset, bytes);
                                if (frameLength < 28 || frameLength > 65564 || frameLength > bytes.length - offset - 4) {
                                    break;
                                }
                                offset += 4;
                                offset += frameLength;
                                frameCount++;
                            }
                            break counted;
                        }
                    }
                }
                // A missing or unreadable journal counts as zero frames, so it never triggers
                // compaction.
                frameCount = 0;
            }
            int recordCount = ((Map) this.primary).size();
            // Compact the journal once it holds far more frames than live records.
            if (frameCount >= 256 && frameCount > (long) recordCount * 2) {
                // Any failure of this rewrite is ignored. The append has already made the change
                // durable, and primary already holds records.
                saveMap(records);
            }
        }
        return true;
    }

    /**
     * Applies an ACCEPT message through TrustRequestTransition mode 0. updateRequest does the
     * signature, kind and record checks.
     */
    public synchronized boolean accept(PublicIdentity request) {
        return updateRequest(request, TrustControlKind.ACCEPT, new TrustRequestTransition(this, request, 0));
    }

    /**
     * Runs only while enabled, with a non-negative time, and when the sender's peer id equals the
     * local id held in primary. Otherwise it returns false.
     */
    public synchronized boolean cancel(TrustCancellationMessage message, long nowMs, boolean incoming, LocalPeer sender) {
        if (this.enabled && nowMs >= 0L && Arrays.equals(sender.peerId, (byte[]) this.primary)) {
            Object result;
            try {
                // Round-trips the message through the codec, so only a message it can both encode
                // and decode is used. Any failure yields null and a false result.
                result = TrustCancellations.decode(TrustCancellations.encode(message));
            } catch (Throwable e) {
                result = Failures.create(e);
            }
            boolean failed = result instanceof Failure;
            TrustCancellationMessage decoded = (TrustCancellationMessage) (failed ? null : result);
            if (decoded == null) {
                return false;
            }
            String requestHex = HexKt.toHex(decoded.request.requestId);
            TrustRequestRecord record = (TrustRequestRecord) ((LinkedHashMap) this.tertiary).get(requestHex);
            // An unknown request id can be cancelled only with kind CANCEL. Other cancellation
            // kinds need an existing record.
            if (record == null && decoded.kind != TrustCancellationKind.CANCEL) {
                return false;
            }
            PublicIdentity request;
            // When a record exists, its stored request is used instead of the one carried in the
            // message.
            if (record == null || (request = record.request) == null) {
                request = decoded.request;
            }
            TrustCancellationState previous = record != null ? record.cancellationState : null;
            NoiseCrypto crypto = NoiseCrypto.INSTANCE;
            FunctionReferenceAdapter sha256 = new FunctionReferenceAdapter(1, crypto, NoiseCrypto.class, "sha256", "sha256([B)[B", 0, 3);
            Ed25519Keys keys = Ed25519Keys.INSTANCE;
            // The next cancellation state comes from the previous one, hashing with
            // NoiseCrypto.sha256 and checking signatures with Ed25519Keys.verify. A null result
            // refuses the cancellation.
            TrustCancellationState next = CancellationCodec.transition(previous, request, decoded, sender, incoming, nowMs, sha256,
                    new PredicateReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 1));
            if (next == null) {
                return false;
            }
            LinkedHashMap current = (LinkedHashMap) this.tertiary;
            LinkedHashMap map = new LinkedHashMap<>(current);
            // A cancellation for an unknown request needs room under the cap of 256 records.
            if (record == null && map.size() >= 256) {
                // Make room by dropping expired records in sorted order.
                Set entries = map.entrySet();
                Iterable sorted = ListUtils.sortedBy((Iterable) entries, new MapEntryComparator(7));
                int count = IterableUtils.collectionSizeOrDefault(sorted, 10);
                ArrayList pairs = new ArrayList<>(count);
                for (Map.Entry entry : (Iterable<Map.Entry>) sorted) {
                    pairs.add(new KeyValue(entry.getKey(), entry.getValue()));
                }
                int size = pairs.size();
                int i = 0;
                // Removal stops as soon as the map falls below 256, so only as many expired
                // records are dropped as it takes to fit one more.
                while (i < size) {
                    Object item = pairs.get(i);
                    i++;
                    KeyValue pair = (KeyValue) item;
                    String key = (String) pair.key;
                    TrustRequestRecord value = (TrustRequestRecord) pair.value;
                    if (map.size() < 256) {
                        break;
                    }
                    if (isExpired(value, nowMs)) {
                        map.remove(key);
                    }
                }
                // Still full means no expired record could be dropped, so the cancellation is
                // rejected rather than evicting a live record.
                if (map.size() >= 256) {
                    return false;
                }
            }
            // A new record takes its direction from where the local peer appears in the request. A
            // request naming neither side is rejected.
            if (record == null) {
                TrustRequestDirection direction = directionOf(request);
                if (direction == null) {
                    return false;
                }
                record = new TrustRequestRecord(direction, TrustRequestStatus.CANCELLED, request);
            }
            // The stored status becomes CANCELLED and the new cancellation state is attached,
            // replacing any previous state for this id.
            map.put(requestHex, TrustRequestRecord.copy$default(record, TrustRequestStatus.CANCELLED, null, null, null, null, null, next, 253));
            // commit writes the copy first and replaces tertiary only if the write succeeds.
            return commit(map);
        }
        return false;
    }

    /**
     * Applies a DECLINE message through TrustRequestTransition mode 4, with the same checks as
     * updateRequest.
     */
    public synchronized boolean decline(PublicIdentity request) {
        return updateRequest(request, TrustControlKind.DECLINE, new TrustRequestTransition(this, request, 4));
    }

    /**
     * Applies an ACK message through TrustRequestTransition mode 1, with the same checks as
     * updateRequest.
     */
    public synchronized boolean acknowledge(PublicIdentity request) {
        return updateRequest(request, TrustControlKind.ACK, new TrustRequestTransition(this, request, 1));
    }

    /**
     * Stores a verified REQUEST as PENDING under its request-id hex. If that id is already stored,
     * the result is true only when direction and full encoding match, so redelivering the same
     * request succeeds without writing again.
     */
    public synchronized boolean receiveRequest(PublicIdentity request, Long nowMs) {
        boolean active = this.enabled;
        boolean matches = false;
        // nowMs is a boxed Long. It is unboxed only when the store is enabled, and must then be
        // non-null.
        if (active && nowMs >= 0L && request.kind == TrustControlKind.REQUEST && verifySignature(request)) {
            TrustRequestDirection direction = directionOf(request);
            if (direction == null) {
                return false;
            }
            String requestHex = HexKt.toHex(request.requestId);
            TrustRequestRecord existing = (TrustRequestRecord) ((LinkedHashMap) tertiary).get(requestHex);
            if (existing != null) {
                if (existing.direction == direction) {
                    byte[] magic = TrustControlCodec.MAGIC;
                    if (Arrays.equals(TrustControlCodec.encode(existing.request), TrustControlCodec.encode(request))) {
                        matches = true;
                    }
                }
                return matches;
            }
            // A null remote id from remotePeerId rejects the request. The remote id then drives
            // the per-peer duplicate check below.
            byte[] remote = request.remotePeerId((byte[]) this.primary);
            if (remote == null) {
                return false;
            }
            Collection values = ((LinkedHashMap) tertiary).values();
            if (!values.isEmpty()) {
                for (TrustRequestRecord other : (Iterable<TrustRequestRecord>) values) {
                    byte[] otherRemote = other.remotePeerId((byte[]) this.primary);
                    if (otherRemote != null && Arrays.equals(otherRemote, remote)) {
                        // A still-live request with the same peer blocks a newer one.
                        switch (other.status.ordinal()) {
                            // Status ordinal 0 blocks until the old request expires. For example,
                            // with the old request expiring at 1000, a new one created at 999 is
                            // rejected and one created at 1000 passes.
                            case 0:
                                if (request.createdAtMs >= other.request.expiresAtMs) {
                                    continue;
                                }
                                break;
                            // Status ordinal 1 blocks until the acceptance expires, or the request
                            // expires if there is no acceptance.
                            case 1: {
                                PublicIdentity acceptance = other.acceptance;
                                if (request.createdAtMs >= (acceptance != null ? acceptance.expiresAtMs : other.request.expiresAtMs)) {
                                    continue;
                                }
                                break;
                            }
                            case 2: {
                                PublicIdentity grant = other.grant;
                                // Status ordinal 2 blocks until the grant expires. With no grant
                                // the bound is Long.MAX_VALUE, so such a record always blocks.
                                if (request.createdAtMs >= (grant != null ? grant.expiresAtMs : Long.MAX_VALUE)) {
                                    continue;
                                }
                                break;
                            }
                            // Any other status never blocks a new request from the same peer.
                            default:
                                continue;
                        }
                        // Reached only through a break, when the older request for this peer is
                        // still live.
                        return false;
                    }
                }
            }
            // Works on a copy, so eviction and a failed commit leave the stored map untouched.
            LinkedHashMap map = new LinkedHashMap<>((LinkedHashMap) tertiary);
            if (map.size() >= 256) {
                Set entries = map.entrySet();
                // Expired records are dropped in the comparator's order only until the map falls
                // below 256. Live records are never evicted.
                for (Object item : ListUtils.sortedBy((Iterable) entries, new MapEntryComparator(8))) {
                    Map.Entry entry = (Map.Entry) item;
                    if (map.size() >= 256) {
                        TrustRequestRecord value = (TrustRequestRecord) entry.getValue();
                        if (isExpired(value, nowMs)) {
                            map.remove(entry.getKey());
                        }
                        continue;
                    }
                    break;
                }
            }
            // Nothing expired could be dropped, so the store is full and the request is rejected.
            if (map.size() >= 256) {
                return false;
            }
            map.put(requestHex, new TrustRequestRecord(direction, TrustRequestStatus.PENDING, request));
            return commit(map);
        }
        return false;
    }

    /**
     * Uses RecordTransition mode 2, which is not given this store, unlike the other transitions.
     */
    public synchronized boolean revokeReceipt(PublicIdentity request) {
        return updateRequest(request, TrustControlKind.REVOKE_RECEIPT, new RecordTransition(request, 2));
    }

    public synchronized boolean revoke(PublicIdentity request) {
        // Applies a REVOKE message through TrustRequestTransition mode 2, with the same checks as
        // updateRequest.
        return updateRequest(request, TrustControlKind.REVOKE, new TrustRequestTransition(this, request, 2));
    }

    /**
     * Rebuilds the record map from messages grouped by conversation. fromMessage rejects are
     * skipped silently, and a later message with the same dedupKey overwrites an earlier one.
     * Unlike replaceWith, stored records are not merged in; persistDiff decides whether keys
     * missing here force a full rewrite.
     */
    public synchronized boolean replaceAll(Map messagesByConversation) {
        load();
        LinkedHashMap byKey = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) messagesByConversation.entrySet()) {
            String conversation = (String) entry.getKey();
            Iterator iterator = ((List) entry.getValue()).iterator();
            while (iterator.hasNext()) {
                ChatMessageRecord record = fromMessage((ChatMessage) iterator.next(), conversation);
                if (record == null) {
                    continue;
                }
                byKey.put(record.dedupKey(), record);
            }
        }
        Collection values = byKey.values();
        Iterable merged = MessageActionsUtil.mergeByLowercaseKey(ListUtils.toList((Iterable) values));
        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(merged, 10));
        LinkedHashMap map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : merged) {
            map.put(((ChatMessageRecord) item).dedupKey(), item);
        }
        return persistDiff(map);
    }

    /**
     * Writes the whole merged record set to the journal in one save. Only if that succeeds is
     * primary replaced by the merged map keyed by dedupKey; on failure primary keeps its old
     * value.
     */
    public boolean saveMap(LinkedHashMap map) {
        Iterable merged = MessageActionsUtil.mergeByLowercaseKey(ListUtils.toList((Iterable) map.values()));
        ArrayList lines = new ArrayList<>(IterableUtils.collectionSizeOrDefault(merged, 10));
        for (ChatMessageRecord record : (Iterable<ChatMessageRecord>) merged) {
            lines.add(ChatWireCodec.encodeRecord(record));
        }
        if (!((RecordJournal) secondary).save(lines)) {
            return false;
        }
        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(merged, 10));
        Map byKey = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : merged) {
            byKey.put(((ChatMessageRecord) item).dedupKey(), item);
        }
        primary = byKey;
        return true;
    }

    /**
     * Posts one refresh task, then clears enabled. Further calls do nothing until enabled is set
     * again.
     */
    public void scheduleRefresh() {
        if (!enabled) {
            return;
        }
        DispatchRunnable task = new DispatchRunnable(this, 22);
        ((RefreshScheduler) tertiary).post(task);
        enabled = false;
    }

    /**
     * Groups the loaded records by conversation in first-seen order. Each group is sorted with the
     * SortComparator and each record is converted by toMessage.
     */
    public synchronized LinkedHashMap groupByConversation() {
        load();
        Iterable records = (Iterable) ((Map) primary).values();
        LinkedHashMap grouped = new LinkedHashMap<>();
        for (Object item : records) {
            String conversation = ((ChatMessageRecord) item).conversation;
            Object bucket = grouped.get(conversation);
            if (bucket == null) {
                bucket = new ArrayList<>();
                grouped.put(conversation, bucket);
            }
            ((List) bucket).add(item);
        }
        LinkedHashMap result = new LinkedHashMap<>(MapUtils.mapCapacity(grouped.size()));
        for (Object item : grouped.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object key = entry.getKey();
            Iterable sorted = ListUtils.sortedBy((List) entry.getValue(), new SortComparator(4));
            ArrayList messages = new ArrayList<>(IterableUtils.collectionSizeOrDefault(sorted, 10));
            for (ChatMessageRecord record : (Iterable<ChatMessageRecord>) sorted) {
                messages.add(toMessage(record));
            }
            result.put(key, messages);
        }
        return result;
    }

    /**
     * Returns every stored record, without changing the stored map. A record shows as EXPIRED once
     * its effective expiry has passed, unless its status is DECLINED, REVOKED or CANCELLED. A
     * disabled store returns an empty list.
     */
    public synchronized List currentRequests(long nowMs) {
        if (!enabled) {
            return NoItems.INSTANCE;
        }
        Collection values = ((LinkedHashMap) tertiary).values();
        Iterable records = (Iterable) values;
        ArrayList list = new ArrayList<>(IterableUtils.collectionSizeOrDefault(records, 10));
        for (TrustRequestRecord record : (Iterable<TrustRequestRecord>) records) {
            int ordinal = record.status.ordinal();
            long expiresAtMs;
            // Status ordinal 1 uses the acceptance expiry and ordinal 2 the grant expiry, each
            // falling back to the request expiry. For example, ordinal 2 with a grant expiring at
            // 500 shows EXPIRED at now 600.
            if (ordinal == 1) {
                PublicIdentity acceptance = record.acceptance;
                expiresAtMs = acceptance != null ? acceptance.expiresAtMs : record.request.expiresAtMs;
            } else if (ordinal == 2) {
                PublicIdentity grant = record.grant;
                expiresAtMs = grant != null ? grant.expiresAtMs : record.request.expiresAtMs;
            } else {
                expiresAtMs = record.request.expiresAtMs;
            }
            if (nowMs >= expiresAtMs && !SetUtils.setOf(new TrustRequestStatus[]{TrustRequestStatus.DECLINED,
                    TrustRequestStatus.REVOKED, TrustRequestStatus.CANCELLED}).contains(record.status)) {
                // copy$default builds a new record for the returned list. The stored record keeps
                // its own status.
                record = TrustRequestRecord.copy$default(record, TrustRequestStatus.EXPIRED, null, null, null, null, null, null, 509);
            }
            list.add(record);
        }
        return list;
    }

    /**
     * Runs action under the snapshot store's lock. Any throwable disables the store and returns
     * fallback, and a disabled store returns fallback without running action.
     */
    public Object runSafely(Serializable fallback, Action action) {
        if (enabled) {
            try {
                Object result;
                synchronized ((SnapshotStore) primary) {
                    result = action.invoke();
                }
                return result;
            } catch (Throwable e) {
                enabled = false;
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Applies transition to the stored record for a verified control message of the expected kind.
     * An unknown id, a record with a cancellation state, or a null result from the transition
     * returns false without writing.
     */
    public boolean updateRequest(PublicIdentity request, TrustControlKind kind, Transform transition) {
        if (enabled && request.kind == kind && verifySignature(request)) {
            String requestHex = HexKt.toHex(request.requestId);
            TrustRequestRecord record = (TrustRequestRecord) ((LinkedHashMap) this.tertiary).get(requestHex);
            if (record != null && record.cancellationState == null) {
                TrustRequestRecord updated = (TrustRequestRecord) transition.apply(record);
                if (updated != null) {
                    Map records = (LinkedHashMap) this.tertiary;
                    Map map;
                    if (records.isEmpty()) {
                        map = Collections.singletonMap(requestHex, updated);
                    } else {
                        // Copying before the put leaves the stored map untouched until commit
                        // succeeds.
                        AbstractMap copy = new LinkedHashMap<>(records);
                        copy.put(requestHex, updated);
                        map = copy;
                    }
                    return commit(map);
                }
            }
        }
        return false;
    }

    /**
     * Valid when the entry's key matches the map key, both key parts are non-zero hex, ttl is
     * positive and the public key is 32 bytes. The record must also decode to a peer id matching
     * idHex and a hash equal to the public key.
     */
    public boolean isValidHolder(SortKey key, IndexedEntry entry) {
        if (Objects.equals(key, entry.key) && hasNonZeroKey(key) && entry.ttl > 0L) {
            byte[] publicKey = entry.publicKey;
            if (publicKey.length == 32) {
                byte[] record = entry.record;
                if (record.length != 0) {
                    DecodedRecord decoded = decodeRecord(record);
                    if (decoded != null && Objects.equals(ByteArrays.joinToString(decoded.peerId, new ValueFormatter(17)), key.idHex)
                            && constantTimeEquals(decoded.publicKey, publicKey)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Size limits: at most 256 outgoing and 64 staged entries, at most 16384 staged plus
     * committed, and at most 8 MiB of outgoing and 2 MiB of staged record bytes. No key may be
     * both staged and committed, and every entry must be well formed.
     */
    public boolean isValidSnapshot(DeliveryState2 snapshot) {
        Map outgoing = snapshot.outgoing;
        int outgoingSize = outgoing.size();
        if (outgoingSize <= 256) {
            Map staged = snapshot.staged;
            if (staged.size() <= 64) {
                Map committed = snapshot.committed;
                int committedSize = committed.size();
                if (staged.size() + committedSize <= 16384) {
                    long outgoingBytes = 0L;
                    for (IndexedEntry entry : (Collection<IndexedEntry>) outgoing.values()) {
                        outgoingBytes += (long) entry.record.length;
                    }
                    if (outgoingBytes <= 8388608) {
                        long stagedBytes = 0L;
                        for (IndexedEntry entry : (Collection<IndexedEntry>) staged.values()) {
                            stagedBytes += (long) entry.record.length;
                        }
                        if (stagedBytes <= 2097152) {
                            // A key present in both staged and committed rejects the whole
                            // snapshot.
                            for (Object key : staged.keySet()) {
                                if (committed.containsKey((SortKey) key)) {
                                    return false;
                                }
                            }
                            for (Object item : outgoing.entrySet()) {
                                Map.Entry entry = (Map.Entry) item;
                                if (!isValidHolder((SortKey) entry.getKey(), (IndexedEntry) entry.getValue())) {
                                    return false;
                                }
                            }
                            for (Object item : staged.entrySet()) {
                                Map.Entry entry = (Map.Entry) item;
                                if (!isValidHolder((SortKey) entry.getKey(), (IndexedEntry) entry.getValue())) {
                                    return false;
                                }
                            }
                            for (Map.Entry entry : (Set<Map.Entry>) committed.entrySet()) {
                                SortKey key = (SortKey) entry.getKey();
                                SortEntry value = (SortEntry) entry.getValue();
                                // Committed entries carry no record, so only the key match,
                                // non-zero key parts, a 32-byte public key and a positive ttl are
                                // checked.
                                if (Objects.equals(key, value.key) && hasNonZeroKey(key) && value.publicKey.length == 32 && value.ttl > 0L) {
                                    continue;
                                }
                                return false;
                            }
                            // holderHex is taken from every key in the union. A holder owning
                            // several keys appears several times in the sorted list, so its counts
                            // are checked once per key, each time with the same result.
                            Iterable allKeys = SetUtils.union(SetUtils.union(outgoing.keySet(), (Iterable) staged.keySet()),
                                    (Iterable) committed.keySet());
                            ArrayList holders = new ArrayList<>(IterableUtils.collectionSizeOrDefault(allKeys, 10));
                            for (SortKey key : (Iterable<SortKey>) allKeys) {
                                holders.add(key.holderHex);
                            }
                            // Per-holder limits on each section.
                            for (Object item : ListUtils.sorted(holders)) {
                                String holder = (String) item;
                                int outgoingCount = 0;
                                for (SortKey key : (Iterable<SortKey>) outgoing.keySet()) {
                                    // A count that wraps below zero calls
                                    // ListFactory.throwCountOverflow instead of continuing with a
                                    // negative count.
                                    if (key.holderHex.equals(holder) && ++outgoingCount < 0) {
                                        ListFactory.throwCountOverflow();
                                        throw null;
                                    }
                                }
                                // At most 64 outgoing entries per holder.
                                if (outgoingCount > 64) {
                                    return false;
                                }
                                int stagedCount = 0;
                                for (SortKey key : (Iterable<SortKey>) staged.keySet()) {
                                    if (key.holderHex.equals(holder) && ++stagedCount < 0) {
                                        ListFactory.throwCountOverflow();
                                        throw null;
                                    }
                                }
                                // At most 16 staged entries per holder.
                                if (stagedCount > 16) {
                                    return false;
                                }
                                // This repeats the staged count. Together with the committed count
                                // it limits one holder's staged plus committed keys to 8192.
                                int retainedStaged = 0;
                                for (SortKey key : (Iterable<SortKey>) staged.keySet()) {
                                    if (key.holderHex.equals(holder) && ++retainedStaged < 0) {
                                        ListFactory.throwCountOverflow();
                                        throw null;
                                    }
                                }
                                int retainedCommitted = 0;
                                for (SortKey key : (Iterable<SortKey>) committed.keySet()) {
                                    if (key.holderHex.equals(holder) && ++retainedCommitted < 0) {
                                        ListFactory.throwCountOverflow();
                                        throw null;
                                    }
                                }
                                if (retainedStaged + retainedCommitted > 8192) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Verification works only after init with forSigning false and a non-null public key. Any
     * other state throws IllegalStateException.
     */
    @Override
    public boolean a(byte[] signature) {
        if (!enabled) {
            Ed25519PublicKey publicKey = (Ed25519PublicKey) this.tertiary;
            if (publicKey != null) {
                // The buffer holds every byte passed to update since the last init or reset.
                return ((SignatureBuffer) primary).verify(publicKey, signature);
            }
        }
        throw new IllegalStateException("Ed25519Signer not initialised for verification");
    }

    /**
     * Signing works only after init with forSigning true and a non-null private key. Any other
     * state throws IllegalStateException.
     */
    @Override
    public byte[] b() {
        if (enabled) {
            Ed25519PrivateKey privateKey = (Ed25519PrivateKey) secondary;
            if (privateKey != null) {
                return ((SignatureBuffer) primary).sign(privateKey);
            }
        }
        throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
    }

    public synchronized boolean grant(PublicIdentity request) {
        // Applies a GRANT message through TrustRequestTransition mode 3, with the same checks as
        // updateRequest.
        return updateRequest(request, TrustControlKind.GRANT, new TrustRequestTransition(this, request, 3));
    }

    /**
     * Forwards to the wrapped host held in primary.
     */
    @Override
    public void setCallback(Callback callback) {
        ((Host) primary).setCallback(callback);
    }

    /**
     * Returns an identity only when enabled, peerId is 8 bytes and nowMs is non-negative. It
     * searches for the first record, in insertion order, that is ACTIVE, has an unexpired grant
     * and whose remote peer id equals peerId.
     */
    public synchronized ActiveTrustIdentity findSession(long nowMs, byte[] peerId) {
        if (enabled && peerId.length == 8 && nowMs >= 0L) {
            Collection values = ((LinkedHashMap) tertiary).values();
            Iterator iterator = ((Iterable) values).iterator();
            Object found;
            while (true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
                TrustRequestRecord candidate = (TrustRequestRecord) found;
                if (candidate.status != TrustRequestStatus.ACTIVE) {
                    continue;
                }
                PublicIdentity grant = candidate.grant;
                if (grant == null || nowMs >= grant.expiresAtMs) {
                    continue;
                }
                byte[] remote = candidate.remotePeerId((byte[]) primary);
                if (remote != null && Arrays.equals(remote, peerId)) {
                    break;
                }
            }
            TrustRequestRecord record = (TrustRequestRecord) found;
            if (record == null) {
                return null;
            }
            // The local side is the first party when its id matches firstPeerId. Otherwise it is
            // taken to be the second.
            boolean localIsFirst = Arrays.equals(record.request.firstPeerId, (byte[]) primary);
            byte[] remoteNoiseKey = localIsFirst ? record.request.secondNoiseKey : record.request.firstNoiseKey;
            byte[] remoteSigningKey = localIsFirst ? record.request.secondSigningKey : record.request.firstSigningKey;
            byte[] localNoiseKey = localIsFirst ? record.request.firstNoiseKey : record.request.secondNoiseKey;
            byte[] localSigningKey = localIsFirst ? record.request.firstSigningKey : record.request.secondSigningKey;
            NoiseCrypto crypto = NoiseCrypto.INSTANCE;
            // Both noise keys must still derive the expected peer ids. A record whose keys and ids
            // disagree yields null rather than a session.
            if (Arrays.equals(crypto.peerIdFromStatic(remoteNoiseKey), peerId)
                    && Arrays.equals(crypto.peerIdFromStatic(localNoiseKey), (byte[]) primary)) {
                // Arrays.copyOf hands out fresh arrays, so callers cannot alter the stored
                // request's keys. Remote keys come first.
                return new ActiveTrustIdentity(Arrays.copyOf(remoteNoiseKey, remoteNoiseKey.length),
                        Arrays.copyOf(remoteSigningKey, remoteSigningKey.length),
                        Arrays.copyOf(localNoiseKey, localNoiseKey.length),
                        Arrays.copyOf(localSigningKey, localSigningKey.length));
            }
            return null;
        }
        return null;
    }

    /**
     * Ends tracks on the wrapped host. Then, if enabled (set by a request for a track type other
     * than 3 or 5), marks every cached wrapper invalidated.
     */
    @Override
    public void endTracks() {
        ((Host) primary).endTracks();
        if (enabled) {
            int i = 0;
            while (true) {
                SparseArray wrappers = (SparseArray) this.tertiary;
                if (i >= wrappers.size()) {
                    return;
                }
                ((ChannelWrapper) wrappers.valueAt(i)).invalidated = true;
                i++;
            }
        }
    }

    /**
     * Sets the signer's mode and keys. Signing stores the private key in secondary; verification
     * stores the public key in tertiary and clears the private key. A key of the wrong type throws
     * ClassCastException.
     */
    @Override
    public void init(boolean forSigning, org.bouncycastle.crypto.g params) {
        this.enabled = forSigning;
        // An Ed25519KeyWrapper is unwrapped to its key before the casts below.
        if (params instanceof Ed25519KeyWrapper) {
            params = ((Ed25519KeyWrapper) params).key;
        }
        Ed25519PublicKey publicKey = null;
        if (forSigning) {
            secondary = (Ed25519PrivateKey) params;
        } else {
            secondary = null;
            publicKey = (Ed25519PublicKey) params;
        }
        tertiary = publicKey;
        CryptoProperties.defaults("", params, forSigning);
        org.bouncycastle.crypto.o_2.a();
        ((SignatureBuffer) primary).reset();
    }

    /**
     * Accepts bytes only if they parse as a message and re-serialize to exactly the same bytes.
     * The hasher then runs on a copy and must return 32 bytes. The result holds copies of the
     * message id, the hash and the bytes; any throwable, including one from the hasher, yields
     * null.
     */
    public DecodedRecord decodeRecord(byte[] bytes) {
        try {
            BrowserNativeChatMessage message = BrowserNativeSignals.parseMessage(bytes);
            if (message != null && Arrays.equals(BrowserNativeSignals.serialize(message), bytes)) {
                RecordHasher hasher = (RecordHasher) secondary;
                byte[] input = Arrays.copyOf(bytes, bytes.length);
                byte[] hash = (byte[]) hasher.apply(input);
                if (hash.length == 32) {
                    byte[] messageId = message.messageId;
                    return new DecodedRecord(Arrays.copyOf(messageId, messageId.length), Arrays.copyOf(hash, hash.length),
                            Arrays.copyOf(bytes, bytes.length));
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Overwrites the persisted store, then empties the in-memory map. Success re-enables the
     * store; a write failure disables it.
     */
    public synchronized boolean clear() {
        boolean cleared;
        try {
            ((SecureBlobStore) secondary).write("");
            ((LinkedHashMap) tertiary).clear();
            cleared = true;
            enabled = true;
        } catch (Exception e) {
            cleared = false;
            enabled = false;
        }
        return cleared;
    }

    /**
     * Serializes a copy of map and writes it. The copy replaces tertiary only after the write
     * succeeds, so callers may pass an immutable map. A write failure disables the store, and a
     * disabled store refuses every commit.
     */
    public boolean commit(Map map) {
        if (enabled) {
            LinkedHashMap copy = new LinkedHashMap<>(map);
            try {
                ((SecureBlobStore) secondary).write(serialize(copy));
                tertiary = copy;
                return true;
            } catch (Exception e) {
                enabled = false;
                return false;
            }
        }
        return false;
    }

    /**
     * OUTGOING when the local peer is the first party, INCOMING when it is the second, and null
     * when neither. If both ids equal the local one, the first check wins.
     */
    public TrustRequestDirection directionOf(PublicIdentity request) {
        byte[] firstPeerId = request.firstPeerId;
        byte[] localPeerId = (byte[]) this.primary;
        if (Arrays.equals(firstPeerId, localPeerId)) {
            return TrustRequestDirection.OUTGOING;
        }
        if (Arrays.equals(request.secondPeerId, localPeerId)) {
            return TrustRequestDirection.INCOMING;
        }
        return null;
    }

    /**
     * Writes outgoing entries, then staged, then committed, each section sorted by its
     * ChainedComparator. Fields are joined by '|' and lines by newlines. Returns null when the
     * snapshot is invalid or the text exceeds 33554432 chars.
     */
    public String serializeSnapshot(DeliveryState2 snapshot) {
        if (isValidSnapshot(snapshot)) {
            ArrayList lines = ListFactory.mutableListOf(new String[]{""});
            Iterable outgoing = (Iterable) snapshot.outgoing.values();
            EntryComparator outgoingOrder = new EntryComparator(4);
            Iterator outgoingIterator = ListUtils.sortedBy(outgoing, new ChainedComparator(outgoingOrder, 8)).iterator();
            while (outgoingIterator.hasNext()) {
                // Six fields: a tag, holder, id, public key, ttl and record bytes.
                String[] fields = new String[6];
                fields[0] = "";
                IndexedEntry entry = (IndexedEntry) outgoingIterator.next();
                SortKey key = entry.key;
                fields[1] = key.holderHex;
                String publicKeyHex = ByteArrays.joinToString(entry.publicKey, new ValueFormatter(17));
                String ttl = String.valueOf(entry.ttl);
                String recordHex = ByteArrays.joinToString(entry.record, new ValueFormatter(17));
                fields[2] = key.idHex;
                fields[3] = publicKeyHex;
                fields[4] = ttl;
                fields[5] = recordHex;
                lines.add(ListUtils.joinToString(ListFactory.listOf(fields), "|", null, null, null, 62));
            }
            Iterable staged = (Iterable) snapshot.staged.values();
            EntryComparator stagedOrder = new EntryComparator(4);
            Iterator stagedIterator = ListUtils.sortedBy(staged, new ChainedComparator(stagedOrder, 8)).iterator();
            while (stagedIterator.hasNext()) {
                String[] fields = new String[6];
                fields[0] = "";
                IndexedEntry entry = (IndexedEntry) stagedIterator.next();
                SortKey key = entry.key;
                fields[1] = key.holderHex;
                String publicKeyHex = ByteArrays.joinToString(entry.publicKey, new ValueFormatter(17));
                String ttl = String.valueOf(entry.ttl);
                String recordHex = ByteArrays.joinToString(entry.record, new ValueFormatter(17));
                fields[2] = key.idHex;
                fields[3] = publicKeyHex;
                fields[4] = ttl;
                fields[5] = recordHex;
                lines.add(ListUtils.joinToString(ListFactory.listOf(fields), "|", null, null, null, 62));
            }
            Iterable committed = (Iterable) snapshot.committed.values();
            EntryComparator committedOrder = new EntryComparator(2);
            Iterator committedIterator = ListUtils.sortedBy(committed, new ChainedComparator(committedOrder, 5)).iterator();
            while (committedIterator.hasNext()) {
                // Committed entries have no record, so they get five fields.
                String[] fields = new String[5];
                fields[0] = "";
                SortEntry entry = (SortEntry) committedIterator.next();
                SortKey key = entry.key;
                fields[1] = key.holderHex;
                String publicKeyHex = ByteArrays.joinToString(entry.publicKey, new ValueFormatter(17));
                String ttl = String.valueOf(entry.ttl);
                fields[2] = key.idHex;
                fields[3] = publicKeyHex;
                fields[4] = ttl;
                lines.add(ListUtils.joinToString(ListFactory.listOf(fields), "|", null, null, null, 62));
            }
            // parseSnapshot accepts stored text only if this exact output reproduces it. Any
            // change to field order, sorting or formatting here makes existing snapshots
            // unreadable.
            String text = ListUtils.joinToString(lines, "\n", null, null, null, 62);
            if (text.length() <= 33554432) {
                return text;
            }
        }
        return null;
    }

    /**
     * Any type other than 3 and 5 sets enabled, which later lets endTracks invalidate the cached
     * wrappers. Types other than 3 go straight to the delegate.
     */
    @Override
    public Channel track(int id, int type) {
        if (type != 3 && type != 5) {
            enabled = true;
        }
        Host delegate = (Host) this.primary;
        if (type != 3) {
            return delegate.track(id, type);
        }
        // Tracks of type 3 are wrapped once per id and reused.
        SparseArray wrappers = (SparseArray) this.tertiary;
        ChannelWrapper existing = (ChannelWrapper) wrappers.get(id);
        if (existing != null) {
            return existing;
        }
        // The wrapper holds the delegate's channel and the shared profile, and is cached so later
        // calls with the same id return it.
        ChannelWrapper wrapper = new ChannelWrapper(delegate.track(id, type), (ChannelProfile) secondary);
        wrappers.put(id, wrapper);
        return wrapper;
    }

    /**
     * Looks up by the hex form of the id. Returns null when the id is absent.
     */
    public synchronized TrustRequestRecord findRequest(byte[] requestId) {
        return (TrustRequestRecord) ((LinkedHashMap) tertiary).get(HexKt.toHex(requestId));
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Loads the chat records once. enabled doubles as the loaded flag and is set before reading,
     * so a failure part way through is not retried.
     */
    public void load() {
        if (enabled) {
            return;
        }
        enabled = true;
        RecordJournal journal = (RecordJournal) secondary;
        boolean exists;
        synchronized (journal) {
            exists = journal.file.exists();
        }
        // Without a journal file, lines from the legacy token store are migrated, grouped by peer
        // and saved. If that produces nothing, execution falls through to reading the journal.
        if (!exists) {
            // No journal yet: migrate messages from the legacy token store.
            UrlTokenCodec codec = (UrlTokenCodec) this.tertiary;
            // Each stored line is decoded with codec.decode. The messages are then sorted with the
            // comparator before grouping, so each conversation keeps that order.
            Seq messages = Sequences.map(StringUtils.lines(codec.store.read()),
                    new FunctionReferenceAdapter(1, codec, UrlTokenCodec.class, "decode",
                            "decode(Ljava/lang/String;)Lapp/renbero/ui/model/ChatMessage;", 0, 9));
            SortComparator comparator = new SortComparator(11);
            LinkedHashMap byPeer = new LinkedHashMap<>();
            ArrayList list = new ArrayList<>();
            Sequences.toCollection(messages, list);
            MutableLists.sortWith(list, comparator);
            for (Object item : list) {
                String peerHex = ((ChatMessage) item).peerHex;
                // Public messages carry no peer; they belong to the "public" conversation, as
                // toMessage reads it back.
                if (peerHex == null) {
                    peerHex = "public";
                }
                Object bucket = byPeer.get(peerHex);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    byPeer.put(peerHex, bucket);
                }
                ((List) bucket).add(item);
            }
            if (!byPeer.isEmpty()) {
                LinkedHashMap records = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) byPeer.entrySet()) {
                    String conversation = (String) entry.getKey();
                    Iterator iterator = ((List) entry.getValue()).iterator();
                    while (iterator.hasNext()) {
                        ChatMessageRecord record = fromMessage((ChatMessage) iterator.next(), conversation);
                        if (record != null) {
                            records.put(record.dedupKey(), record);
                        }
                    }
                }
                // saveMap both writes the journal and sets primary, so the journal read below is
                // skipped. Its result is ignored.
                saveMap(records);
                return;
            }
        }
        // Lines that fail to parse are skipped. The rest are merged and keyed by dedupKey the same
        // way replaceWith does.
        Iterable lines = journal.readAll();
        ArrayList parsed = new ArrayList<>();
        for (String line : (Iterable<String>) lines) {
            ChatMessageRecord record = ChatWireCodec.parseRecord(line);
            if (record != null) {
                parsed.add(record);
            }
        }
        Iterable merged = MessageActionsUtil.mergeByLowercaseKey(MessageActionsUtil.mergeDeliveries(parsed));
        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(merged, 10));
        Map map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : merged) {
            map.put(((ChatMessageRecord) item).dedupKey(), item);
        }
        primary = map;
    }

    /**
     * Reads the stored snapshot and validates it strictly. Empty text gives an empty snapshot;
     * otherwise the parsed snapshot is returned only if it re-serializes to exactly the stored
     * text. Any other outcome gives null and disables the store, and a disabled store returns null
     * without reading.
     */
    public DeliveryState2 parseSnapshot() {
        boolean active = this.enabled;
        DeliveryState2 snapshot = null;
        if (!active) {
            return null;
        }
        String text = ((SnapshotStore) primary).readValue();
        done: {
            invalid: {
                // Text over 33554432 chars or containing a carriage return is rejected.
                if (text != null && text.length() <= 33554432 && !StringUtils.contains(text, '\r')) {
                    if (text.length() == 0) {
                        snapshot = new DeliveryState2();
                        break done;
                    }
                    // A trailing newline is rejected, since the joined output never ends with one.
                    if (StringUtils.endsWith(text, '\n')) {
                        break done;
                    }
                    int newlines = 0;
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) == '\n') {
                            newlines++;
                        }
                    }
                    // The newline count equals the number of entry lines. 16704 is 256 + 64 +
                    // 16384, the section limits added together, so more lines cannot be valid.
                    if (newlines > 16704) {
                        break done;
                    }
                    List lines = StringUtils.split(text, new char[]{}, 0, 6);
                    if (!Objects.equals(ListUtils.first(lines), "")) {
                        break done;
                    }
                    AbstractMap outgoing = new LinkedHashMap<>();
                    AbstractMap staged = new LinkedHashMap<>();
                    AbstractMap committed = new LinkedHashMap<>();
                    for (String line : (List<String>) ListUtils.drop(1, lines)) {
                        List fields = StringUtils.split(line, new char[]{}, 0, 6);
                        String tag = (String) ListUtils.first(fields);
                        if (tag == null || !SetUtils.setOf(new String[]{"", "", ""}).contains(tag)) {
                            break done;
                        }
                        // A line has five fields for the committed tag and six for the others. Any
                        // other count invalidates the snapshot.
                        if (fields.size() != (tag.equals("") ? 5 : 6)) {
                            break invalid;
                        }
                        // Holder and id must be lowercase hex of 64 and 16 chars, each with at
                        // least one non-zero digit, as hasNonZeroKey requires.
                        String holderHex = validHex(64, (String) fields.get(1));
                        if (holderHex == null) {
                            break invalid;
                        }
                        boolean holderNonZero = false;
                        for (int i = 0; i < holderHex.length(); i++) {
                            if (holderHex.charAt(i) != '0') {
                                holderNonZero = true;
                                break;
                            }
                        }
                        if (!holderNonZero) {
                            break invalid;
                        }
                        String idHex = validHex(16, (String) fields.get(2));
                        if (idHex == null) {
                            break invalid;
                        }
                        boolean idNonZero = false;
                        for (int i = 0; i < idHex.length(); i++) {
                            if (idHex.charAt(i) != '0') {
                                idNonZero = true;
                                break;
                            }
                        }
                        if (!idNonZero) {
                            break invalid;
                        }
                        String publicKeyHex = validHex(64, (String) fields.get(3));
                        if (publicKeyHex == null) {
                            break invalid;
                        }
                        byte[] publicKey = hexToBytes(publicKeyHex);
                        // ttl must parse as a long greater than zero.
                        Long ttl = StringUtils2.parseLong((String) fields.get(4));
                        if (ttl == null || ttl.longValue() <= 0L) {
                            break invalid;
                        }
                        long ttlValue = ttl;
                        SortKey key = new SortKey(holderHex, idHex);
                        if (tag.equals("")) {
                            // A duplicate key within a section invalidates the snapshot.
                            if (committed.put(key, new SortEntry(key, publicKey, ttlValue)) != null) {
                                break invalid;
                            }
                        } else {
                            String recordHex = (String) fields.get(5);
                            // Record hex must be non-empty, of even length and at most 130956
                            // chars, which is 65478 bytes.
                            if (recordHex.length() == 0 || recordHex.length() % 2 != 0 || recordHex.length() > 130956) {
                                break invalid;
                            }
                            String validRecordHex = validHex(recordHex.length(), recordHex);
                            if (validRecordHex == null) {
                                break invalid;
                            }
                            byte[] record = hexToBytes(validRecordHex);
                            DecodedRecord decoded = decodeRecord(record);
                            if (decoded == null) {
                                break invalid;
                            }
                            // The decoded record must name the same id and hash to the stated
                            // public key, the same rule isValidHolder applies.
                            if (!Objects.equals(ByteArrays.joinToString(decoded.peerId, new ValueFormatter(17)), idHex)
                                    || !constantTimeEquals(decoded.publicKey, publicKey)) {
                                break invalid;
                            }
                            IndexedEntry entry = new IndexedEntry(key, publicKey, record, ttlValue);
                            if ((tag.equals("") ? outgoing : staged).put(key, entry) != null) {
                                break invalid;
                            }
                        }
                    }
                    snapshot = new DeliveryState2(outgoing, staged, committed);
                    // Accept only snapshots that re-serialize to exactly the stored text.
                    if (isValidSnapshot(snapshot) && Objects.equals(serializeSnapshot(snapshot), text)) {
                        break done;
                    }
                }
            }
            snapshot = null;
        }
        // Every invalid path reaches here with a null snapshot, which disables the store.
        if (snapshot == null) {
            this.enabled = false;
        }
        return snapshot;
    }

    /**
     * Leaves every field null and enabled false. The fields must be assigned before any method
     * that casts them is called.
     */
    public TrustStore() {}

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The return type
        // lets callers write throw sneakyThrow(...) as a statement.
        throw (T) thrown;
    }
}
