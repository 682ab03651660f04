/*
 * Encodes and decodes the call signalling wire: seven signal types framed behind a "CALL" header,
 * and mailbox envelopes that wrap one such frame with an id, a send time and an expiry. It also
 * validates TURN broker replies and HTTP failures, derives mailbox keys from an X25519 exchange
 * and HKDF, checks trust grants to build contexts for both directions, and picks path modes, ICE
 * server lists and selected-pair evidence from WebRTC stats. Every method is static and keeps no
 * state between calls. The parsers report bad input by returning null, and parseMailboxEnvelope
 * runs the body through parseSignal, so an envelope is accepted only if its signal is. The
 * big-endian, strict UTF-8 and window helpers at the end are shared by these paths.
 */
package app.call.mailbox;

import kotlin.text.CharsKt;

import app.renbero.internal.ByteToStringMapper;
import app.renbero.shared.call.CallAvailability;
import app.renbero.shared.call.CallIceCandidateKind;
import app.renbero.shared.call.CallMedium;
import app.renbero.shared.call.CallPathMode;
import app.renbero.shared.call.CallSignalMedium;
import app.renbero.shared.call.CallSignalReason;
import app.renbero.shared.call.TurnBrokerFailureCode;
import app.renbero.shared.routing.TransportKind;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.shared.trust.TrustControlKind;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import app.renbero.shared.routing.UserTransportPolicy;
import app.renbero.shared.trust.TrustControlMessage;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * Parsing, codecs, and session derivation for the call wire.
 */
public abstract class CallProtocol {

    /**
     * Five-byte prefix that every mailbox envelope must start with; parseMailboxEnvelope compares
     * the envelope's first five bytes against it.
     */
    public static final byte[] magic = {'C', 'O', 'C', 'M', 0x01};
    /**
     * Byte cap, not character cap, on SDP text read through decodeText. Adding the 22-byte header
     * and one medium byte gives parseSignal's 16,407-byte frame limit.
     */
    static final int MAX_SDP_LENGTH = 16 * 1024;
    private static final int MAX_ICE_CANDIDATE_LENGTH = 512;
    /**
     * Longest allowed span between an envelope's send time and its expiry, checked in
     * isValidWindow.
     */
    static final long MAX_WINDOW_MS = 90_000L;
    /**
     * One hour, or 3,600,000 ms: the furthest ahead of the current time that a TURN credential
     * expiry may lie.
     */
    private static final long MAX_TURN_TTL_MS = 60L * 60_000L;

    // Medium and transport are matched by their ordinal order.
    public static CallCapability mediumAvailability(
        Collection<TransportKind> transports,
        CallMedium medium
    ) {
        // With no transport there is nothing to rate, so the medium is reported unsupported with
        // the no-path reason.
        if (transports.isEmpty()) {
            return new CallCapability(medium, CallAvailability.UNSUPPORTED, "call_reason_no_path");
        }
        List<CallCapability> capabilities = new ArrayList<>();
        // Each transport is rated on its own, and the best rating across all of them is chosen
        // below.
        for (TransportKind transport : transports) {
            CallCapability candidate;
            // For medium ordinal 0, transports 0 and 1 are supported locally, 2 is supported
            // online, 3 is degraded, and 4 to 6 are unsupported. Any other transport ordinal
            // throws.
            switch (medium.ordinal()) {
                case 0:
                    switch (transport.ordinal()) {
                        case 0:
                        case 1:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.SUPPORTED,
                                    "call_reason_local_ready");
                            break;

                        case 2:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.SUPPORTED,
                                    "call_reason_online_ready");
                            break;

                        case 3:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.DEGRADED,
                                    "call_reason_relay_quality");
                            break;

                        case 4:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.UNSUPPORTED,
                                    "call_reason_mailbox_no_voice");
                            break;

                        case 5:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.UNSUPPORTED,
                                    "call_reason_ble_no_voice");
                            break;

                        case 6:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.UNSUPPORTED,
                                    "call_reason_carrier_no_voice");
                            break;

                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    break;

                // Medium ordinal 2 is never unsupported: transports 0 to 3 are supported and 4 to
                // 6 are degraded, with 4 and 6 sharing one reason key.
                case 2:
                    switch (transport.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.SUPPORTED,
                                    "call_reason_ptt_fast");
                            break;

                        case 4:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.DEGRADED,
                                    "call_reason_ptt_delayed");
                            break;

                        case 5:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.DEGRADED,
                                    "call_reason_ptt_slow");
                            break;

                        case 6:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.DEGRADED,
                                    "call_reason_ptt_delayed");
                            break;

                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    break;

                // Medium ordinal 1 has a default branch, so every transport past ordinal 2 is
                // rated unsupported instead of throwing.
                case 1:
                    switch (transport.ordinal()) {
                        case 0:
                        case 1:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.SUPPORTED,
                                    "call_reason_local_ready");
                            break;

                        case 2:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.DEGRADED,
                                    "call_reason_online_video_quality");
                            break;

                        default:
                            candidate =
                                new CallCapability(
                                    medium,
                                    CallAvailability.UNSUPPORTED,
                                    "call_reason_no_video");
                            break;
                    }
                    break;

                // Medium ordinals other than 0, 1 and 2 are not handled and throw.
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            capabilities.add(candidate);
        }
        // The entry with the best availability wins; the first one wins ties.
        CallCapability chosen = null;
        Iterator<CallCapability> iterator = capabilities.iterator();
        // A later entry replaces the choice only when its rank is strictly smaller, so ranks [2,
        // 1, 1] select the second entry.
        if (iterator.hasNext()) {
            chosen = iterator.next();
            int bestRank = rank(chosen.availability);
            while (iterator.hasNext()) {
                CallCapability candidate = iterator.next();
                int candidateRank = rank(candidate.availability);
                if (bestRank > candidateRank) {
                    chosen = candidate;
                    bestRank = candidateRank;
                }
            }
        }
        if (chosen == null) {
            chosen = new CallCapability(medium, CallAvailability.UNSUPPORTED, "call_reason_no_path");
        }
        return chosen;
    }

    // Frame: "CALL", version 1, type byte, 16-byte call id, then the type's body.
    public static CallSignal parseSignal(byte[] raw) {
        // 22 bytes is a header with an empty body. 16,407 is 22 plus 1 medium byte plus 16,384 SDP
        // bytes, the largest legal invite.
        if (raw.length < 22 || raw.length > 16_407) return null;
        if (
            raw[0] != 'C' ||
                raw[1] != 'A' ||
                raw[2] != 'L' ||
                raw[3] != 'L' ||
                raw[4] != 0x01
        ) {
            return null;
        }
        // Bytes 6 through 21 hold the 16-byte call id, and byte 5 selects the signal type.
        CallId callId = new CallId(Arrays.copyOfRange(raw, 6, 22));
        byte[] body = Arrays.copyOfRange(raw, 22, raw.length);
        switch (raw[5]) {
            // An invite body is one medium code byte followed by the SDP offer as strict UTF-8.
            case 1: {
                if (body.length == 0) return null;
                int mediumCode = body[0] & 0xff;
                CallSignalMedium medium = null;
                for (CallSignalMedium entry : CallSignalMedium.values()) {
                    if (entry.code == mediumCode) {
                        medium = entry;
                        break;
                    }
                }
                if (medium == null) return null;
                // Decoding starts at index 1 to skip the medium byte, so an invite with nothing
                // after that byte is rejected.
                String sdpOffer = decodeText(1, MAX_SDP_LENGTH, body);
                if (sdpOffer == null) return null;
                return new CallInviteSignal(callId, medium, sdpOffer);
            }

            // Ringing and busy signals carry no body, and any trailing byte rejects the frame.
            case 2: {
                if (body.length != 0) return null;
                return new CallRingingSignal(callId);
            }

            case 3: {
                // An empty answer is rejected, because decodeText needs at least one byte.
                String sdpAnswer = decodeText(0, MAX_SDP_LENGTH, body);
                if (sdpAnswer == null) return null;
                return new CallAcceptSignal(callId, sdpAnswer);
            }

            // Decline and hangup signals share the same one-byte reason body, read by parseReason.
            case 4: {
                CallSignalReason reason = parseReason(body);
                if (reason == null) return null;
                return new CallDeclineSignal(callId, reason);
            }

            case 5: {
                if (body.length != 0) return null;
                return new CallBusySignal(callId);
            }

            case 6: {
                CallSignalReason reason = parseReason(body);
                if (reason == null) return null;
                return new CallHangupSignal(callId, reason);
            }

            case 7: {
                // ICE candidates use the tighter 512-byte limit instead of the SDP limit.
                String candidate = decodeText(0, MAX_ICE_CANDIDATE_LENGTH, body);
                if (candidate == null) return null;
                return new CallIceCandidateSignal(callId, candidate);
            }

            // Unknown type bytes return null just like malformed bodies, so callers cannot tell
            // the two cases apart.
            default: {
                return null;
            }
        }
    }

    /**
     * Validates the TURN broker's JSON reply against the clock value nowMs. Every failed check,
     * missing key or wrong JSON type throws inside the try and is turned into null.
     */
    public static TurnCredentials parseTurnCredentials(
        long nowMs,
        byte[] jsonUtf8
    ) {
        try {
            // The input must be 1 to 4,096 bytes and the clock must be positive before any parsing
            // starts.
            require(1 <= jsonUtf8.length && jsonUtf8.length < 4_097 && nowMs > 0);
            JsonObject root =
                JsonElementKt.getJsonObject(
                    Json.Default.parseToJsonElement(
                        decodeUtf8(0, jsonUtf8.length, jsonUtf8)
                    )
                );
            JsonPrimitive expiresValue = JsonElementKt.getJsonPrimitive(MapsKt.getValue(root, "expiresAt"));
            // expiresAt must be a JSON number, not a quoted string. A JSON null fails the numeric
            // parse that follows.
            require(!expiresValue.isString());
            Number expiresDouble = StringsKt.toDoubleOrNull(expiresValue.getContent());
            if (expiresDouble == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            double expiresAtValue = expiresDouble.doubleValue();
            // The first test rejects NaN and the infinities, the second rejects fractional values,
            // and the third rejects anything above 2^53 - 1, so the cast to long below is exact.
            require(
                Math.abs(expiresAtValue) <= Double.MAX_VALUE &&
                    expiresAtValue % 1 == 0.0 &&
                    expiresAtValue <= 9_007_199_254_740_991.0
            );

            long expiresAtMs = (long) expiresAtValue;
            // The expiry must lie in the future and at most one hour ahead. With nowMs 1,000, an
            // expiry of 3,601,000 passes and 3,601,001 fails.
            require(expiresAtMs > nowMs && expiresAtMs - nowMs <= MAX_TURN_TTL_MS);
            JsonArray servers = JsonElementKt.getJsonArray(MapsKt.getValue(root, "iceServers"));
            // Exactly one server object is accepted, though its urls array may still expand into
            // several ICE servers.
            require(servers.size() == 1);

            JsonObject server = JsonElementKt.getJsonObject(servers.get(0));
            JsonPrimitive usernameValue = JsonElementKt.getJsonPrimitive(MapsKt.getValue(server, "username"));
            require(usernameValue.isString());
            String username = usernameValue.getContent();

            JsonPrimitive credentialValue =
                JsonElementKt.getJsonPrimitive(MapsKt.getValue(server, "credential"));
            require(credentialValue.isString());
            // The check that follows ties the username to the expiry. A username starting "1000:"
            // requires expiresAtMs of exactly 1,000,000, a username with no ':' is parsed whole,
            // and a non-numeric prefix throws and yields null.
            String credential = credentialValue.getContent();

            // The username carries the expiry in seconds before its first ':'.
            require(
                TurnCredentials.USERNAME_PATTERN.matches(username) &&
                    TurnCredentials.CREDENTIAL_PATTERN.matches(credential) &&
                    Long.parseLong(StringsKt.substringBefore(username, ':', username)) * 1_000 == expiresAtMs
            );

            JsonArray urlArray = JsonElementKt.getJsonArray(MapsKt.getValue(server, "urls"));
            List<String> urls = new ArrayList<>();

            for (JsonElement element : urlArray) {
                JsonPrimitive url =
                    JsonElementKt.getJsonPrimitive(element);

                require(url.isString());
                urls.add(url.getContent());
            }

            // There must be between one and four URLs, with no duplicates.
            require(
                1 <= urls.size() &&
                    urls.size() < 5 &&
                    new HashSet<>(urls).size() == urls.size()
            );

            // Every URL is validated before any server is built, so one bad URL rejects the whole
            // reply.
            for (String url : urls) {
                require(isValidTurnUrl(url));
            }

            ArrayList<CallIceServer> iceServers = new ArrayList<>();

            // Each URL becomes its own server entry, in the order given, and all of them share the
            // single username and credential.
            for (String url : urls) {
                iceServers.add(new CallIceServer(url, username, credential));
            }

            return new TurnCredentials(expiresAtMs, iceServers);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Envelope layout: 5 magic bytes, a 16-byte message id, an 8-byte send time, an 8-byte expiry,
     * a 4-byte body length, then one encoded signal. All numbers are big-endian.
     */
    public static CallMailboxMessage parseMailboxEnvelope(
        long localSendMs,
        byte[] envelope
    ) {
        // 41 bytes is the header alone, and 16,448 is 41 plus parseSignal's 16,407-byte maximum
        // frame.
        if (41 > envelope.length || envelope.length >= 16_449) return null;
        if (!Arrays.equals(Arrays.copyOfRange(envelope, 0, 5), magic)) return null;
        // localSendMs must fit in 53 bits, just like the header timestamps.
        if (0 > localSendMs || localSendMs >= 9_007_199_254_740_992L) return null;

        byte[] messageId = Arrays.copyOfRange(envelope, 5, 21);
        // A message id made entirely of zero bytes is rejected.
        if (arrayAllValue(messageId, (byte) 0)) return null;

        // readBigEndianLong returns null above 2^53 - 1, so an 8-byte time whose top 11 bits are
        // not all zero rejects the envelope.
        Long sentAtLong = readBigEndianLong(21, 8, envelope);
        if (sentAtLong == null) return null;
        long sentAtMs = sentAtLong;

        Long expiresAtLong = readBigEndianLong(29, 8, envelope);
        if (expiresAtLong == null) return null;
        long expiresAtMs = expiresAtLong;

        Long bodyLengthLong = readBigEndianLong(37, 4, envelope);
        if (bodyLengthLong == null) return null;
        long bodyLength = bodyLengthLong;

        // && binds tighter than ||, so the third test means a send time more than 5,000 ms ahead
        // of the local clock. For example, localSendMs 10,000 accepts sentAtMs 15,000 but not
        // 15,001. The envelope must also still be unexpired at localSendMs, and its declared
        // length must equal the number of bytes after the header.
        if (
            !isValidWindow(sentAtMs, expiresAtMs) ||
                localSendMs >= expiresAtMs ||
                sentAtMs > localSendMs &&
                    sentAtMs - localSendMs > 5_000 ||
                bodyLength != envelope.length - 41
        ) {
            return null;
        }

        byte[] body = Arrays.copyOfRange(envelope, 41, envelope.length);
        // The body is parsed only to validate it; the message stores the raw bytes, not the parsed
        // signal.
        if (parseSignal(body) == null) return null;

        return new CallMailboxMessage(messageId, sentAtMs, expiresAtMs, body);
    }

    /**
     * Derives 96 bytes of mailbox key material from the local X25519 private key and the peer
     * public key found in the context. Checked exceptions from the JDK are rethrown unchanged
     * through sneakyThrow.
     */
    public static CallMailboxCrypto deriveMailboxKeys(CallMailboxContext context, byte[] localNoisePrivate) {
        try {
            require(localNoisePrivate.length == 32);
            X25519PrivateKeyParameters privateKey = new X25519PrivateKeyParameters(localNoisePrivate, 0);
            byte[] localPublic = privateKey.generatePublicKey().getEncoded();
            byte[] contextBytes = context.context;
            byte[] remotePublic;
            // The context holds two public keys, at bytes 16 to 47 and 80 to 111. Whichever one
            // equals the local public key marks this side, and the other is taken as the remote
            // key. If neither matches, the call throws.
            if (Arrays.equals(localPublic, Arrays.copyOfRange(contextBytes, 16, 48))) {
                remotePublic = Arrays.copyOfRange(contextBytes, 80, 112);
            } else {
                if (!Arrays.equals(localPublic, Arrays.copyOfRange(contextBytes, 80, 112))) {
                    throw new IllegalArgumentException("identity does not match active grant");
                }
                remotePublic = Arrays.copyOfRange(contextBytes, 16, 48);
            }
            byte[] sharedSecret = new byte[32];
            byte[] keys = new byte[96];
            try {
                privateKey.generateSecret(new X25519PublicKeyParameters(remotePublic, 0), sharedSecret, 0);
                // An all-zero shared secret, which X25519 produces for some low-order peer keys,
                // is rejected before any key is derived.
                require(!arrayAllValue(sharedSecret, (byte) 0));
                HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new org.bouncycastle.crypto.digests.SHA256Digest());
                SecureRandom random = CallMailboxCrypto.random;
                byte[] saltInput = "RenbeRo call mailbox salt v1\0".getBytes(StandardCharsets.UTF_8);
                // The HKDF salt is the SHA-256 hash of a fixed label. The info is a second fixed
                // label followed by the whole context, which binds the output to this context.
                byte[] salt = MessageDigest.getInstance("SHA-256").digest(saltInput);
                byte[] info = ArraysKt.plus(
                    "RenbeRo call mailbox keys v1\0".getBytes(StandardCharsets.UTF_8),
                    context.getContext()
                );
                hkdf.init(new HKDFParameters(sharedSecret, salt, info));
                // 96 bytes of output are handed to CallMailboxCrypto as one block.
                hkdf.generateBytes(keys, 0, 96);
            } catch (Exception e) {
                // On failure, the partly written key buffer is wiped before the exception is
                // rethrown. The shared secret is wiped in every case by the finally block.
                Arrays.fill(keys, (byte) 0);
                throw e;
            } finally {
                Arrays.fill(sharedSecret, (byte) 0);
            }
            return new CallMailboxCrypto(context, keys);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the frame that parseSignal reads. Type codes are: invite 1, ringing 2, accept 3,
     * decline 4, busy 5, hangup 6, ICE candidate 7.
     */
    public static byte[] encodeSignal(CallSignal signal) {
        // type starts at 1 for invites and is reassigned only for the other kinds below.
        int type = 1;
        boolean isInvite = signal instanceof CallInviteSignal;
        byte[] body;
        if (isInvite) {
            CallInviteSignal invite = (CallInviteSignal) signal;
            // An invite body is the medium code byte followed by the offer's UTF-8 bytes, matching
            // parseSignal, which reads the text from index 1.
            body = ArraysKt.plus(
                new byte[]{(byte) invite.medium.code},
                invite.sdpOffer.getBytes(StandardCharsets.UTF_8)
            );
        } else if (signal instanceof CallRingingSignal) {
            body = new byte[0];
        } else if (signal instanceof CallAcceptSignal) {
            body = ((CallAcceptSignal) signal).sdpAnswer.getBytes(StandardCharsets.UTF_8);
        } else if (signal instanceof CallDeclineSignal) {
            body = new byte[]{(byte) ((CallDeclineSignal) signal).reason.code};
        } else if (signal instanceof CallBusySignal) {
            body = new byte[0];
        } else if (signal instanceof CallHangupSignal) {
            body = new byte[]{(byte) ((CallHangupSignal) signal).reason.code};
        } else {
            if (!(signal instanceof CallIceCandidateSignal)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            body = ((CallIceCandidateSignal) signal).candidate.getBytes(StandardCharsets.UTF_8);
        }
        // The frame is 22 header bytes plus the body, so an empty body gives a 22-byte frame.
        byte[] frame = new byte[body.length + 22];
        frame[0] = 'C';
        frame[1] = 'A';
        frame[2] = 'L';
        frame[3] = 'L';
        frame[4] = 0x01;
        if (!isInvite) {
            if (signal instanceof CallRingingSignal) {
                type = 2;
            } else if (signal instanceof CallAcceptSignal) {
                type = 3;
            } else if (signal instanceof CallDeclineSignal) {
                type = 4;
            } else if (signal instanceof CallBusySignal) {
                type = 5;
            } else if (signal instanceof CallHangupSignal) {
                type = 6;
            } else {
                if (!(signal instanceof CallIceCandidateSignal)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                type = 7;
            }
        }
        frame[5] = (byte) type;
        // The call id is copied in from byte 6 onward, and the body always starts at byte 22.
        byte[] callId = signal.getCallId().bytes;
        byte[] callIdCopy = Arrays.copyOf(callId, callId.length);
        System.arraycopy(callIdCopy, 0, frame, 6, callIdCopy.length);
        System.arraycopy(body, 0, frame, 22, body.length);
        return frame;
    }

    /**
     * Checks a trust grant against the local clock and the two parties' keys, then returns
     * contexts for both directions. Null means some check failed.
     */
    public static InboundMessage openSessionFromGrant(
        TrustControlMessage grant,
        byte[] firstNoisePublic,
        byte[] firstNoiseRemote,
        byte[] secondNoisePublic,
        byte[] secondNoiseRemote,
        long localOpenMs
    ) {
        // localOpenMs must stay below 2^53 - 5,000 = 9,007,199,254,735,992, so adding 5,000 cannot
        // reach 2^53. The grant may be created at most 5 seconds ahead of the local clock and must
        // not yet have expired.
        if (
            grant.getKind() != TrustControlKind.GRANT ||
                !grant.getCapabilities().contains(TrustCapability.CHAT) ||
                grant.getSignature().length != 64 ||
                0 > localOpenMs ||
                localOpenMs >= 9_007_199_254_735_992L ||
                grant.getCreatedAtMs() > localOpenMs + 5_000 ||
                localOpenMs >= grant.getExpiresAtMs() ||
                grant.getExpiresAtMs() > 9_007_199_254_740_991L
        ) {
            return null;
        }

        // The four keys must match the grant in one of two orders: the first pair as requester and
        // the second as recipient, or the reverse.
        boolean zeroToOne =
            Arrays.equals(firstNoisePublic, grant.getRequesterNoisePublicKey()) &&
                Arrays.equals(firstNoiseRemote, grant.getRequesterSigningPublicKey()) &&
                Arrays.equals(secondNoisePublic, grant.getRecipientNoisePublicKey()) &&
                Arrays.equals(secondNoiseRemote, grant.getRecipientSigningPublicKey());

        boolean oneToZero =
            Arrays.equals(firstNoisePublic, grant.getRecipientNoisePublicKey()) &&
                Arrays.equals(firstNoiseRemote, grant.getRecipientSigningPublicKey()) &&
                Arrays.equals(secondNoisePublic, grant.getRequesterNoisePublicKey()) &&
                Arrays.equals(secondNoiseRemote, grant.getRequesterSigningPublicKey());

        if (!zeroToOne && !oneToZero) return null;

        // The first context runs from the first pair to the second, and the second context swaps
        // the pairs. Any throw during construction becomes null.
        try {
            return new InboundMessage(
                new CallMailboxContext(
                    grant.getRequestId(),
                    firstNoisePublic,
                    firstNoiseRemote,
                    secondNoisePublic,
                    secondNoiseRemote
                ),
                new CallMailboxContext(
                    grant.getRequestId(),
                    secondNoisePublic,
                    secondNoiseRemote,
                    firstNoisePublic,
                    firstNoiseRemote
                ),
                grant.getCreatedAtMs(),
                grant.getExpiresAtMs()
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds a label from three context slices: bytes 0 to 15 come first, then the two 64-byte
     * slices 16 to 79 and 80 to 143 in string order via minOf and maxOf. Swapping those two slices
     * therefore yields the same label.
     */
    public static String contextLabel(CallMailboxContext context) {
        byte[] bytes = context.getContext();
        String alpha =
            t6.l_2.x(
                Arrays.copyOfRange(bytes, 16, 80),
                new ByteToStringMapper(14)
            );

        String delta =
            t6.l_2.x(
                Arrays.copyOfRange(bytes, 80, 144),
                new ByteToStringMapper(14)
            );

        String noisePrefix =
            t6.l_2.x(
                Arrays.copyOfRange(bytes, 0, 16),
                new ByteToStringMapper(14)
            );

        return noisePrefix +
            kotlin.comparisons.ComparisonsKt.minOf(alpha, delta) +
            kotlin.comparisons.ComparisonsKt.maxOf(alpha, delta);
    }

    /**
     * Maps a TURN broker HTTP status to a failure code and a delay in seconds. Status 200 means
     * success and yields null.
     */
    public static TurnBrokerFailure turnFailureFor(
        int statusCode,
        String retryAfter
    ) {
        if (statusCode == 200) return null;

        if (statusCode == 429) {
            // Status 429 honours a numeric Retry-After value and defaults to 60 seconds.
            return new TurnBrokerFailure(TurnBrokerFailureCode.RATE_LIMITED, parseTtlSeconds(60, retryAfter));
        }

        // 5xx statuses default to 5 seconds. For example, 503 with header "120" gives 120, and
        // with "abc" gives 5.
        if (500 <= statusCode && statusCode < 600) {
            int defaultDelaySeconds = 5;

            return new TurnBrokerFailure(TurnBrokerFailureCode.SERVICE_UNAVAILABLE, parseTtlSeconds(defaultDelaySeconds, retryAfter));
        }

        // Other 4xx statuses ignore the header and use a fixed 10 seconds.
        if (400 <= statusCode && statusCode < 500) {
            return new TurnBrokerFailure(TurnBrokerFailureCode.REQUEST_REJECTED, 10);
        }

        // Any other status, such as 204 or 302, is treated as an invalid response.
        return new TurnBrokerFailure(TurnBrokerFailureCode.INVALID_RESPONSE, 10);
    }

    /**
     * Selects ICE servers by path mode ordinal: 0 gives none, 1 only the STUN URIs, 2 the
     * relay-capable TURN servers followed by STUN, and 3 only the relay-capable TURN servers.
     */
    public static List<CallIceServer> candidatesForMode(
        CallPathMode mode,
        List<String> stunUris,
        List<CallIceServer> turnServers
    ) {
        switch (mode.ordinal()) {
            case 0:
                return Collections.emptyList();

            case 1: {
                List<CallIceServer> stunServers = new ArrayList<>(stunUris.size());
                for (String url : stunUris) {
                    // STUN entries carry no username or credential.
                    stunServers.add(new CallIceServer(url, null, null));
                }
                return stunServers;
            }

            case 2: {
                List<CallIceServer> stunServers = new ArrayList<>(stunUris.size());
                for (String url : stunUris) {
                    stunServers.add(new CallIceServer(url, null, null));
                }
                List<CallIceServer> relays = new ArrayList<>();
                // Only servers whose isRelay returns true are kept; the others in turnServers are
                // dropped.
                for (CallIceServer server : turnServers) {
                    if (server.isRelay()) {
                        relays.add(server);
                    }
                }
                List<CallIceServer> combined = new ArrayList<>(relays.size() + stunServers.size());
                // Relays are placed before STUN servers in the combined list.
                combined.addAll(relays);
                combined.addAll(stunServers);
                return combined;
            }

            case 3: {
                List<CallIceServer> relays = new ArrayList<>();
                for (CallIceServer server : turnServers) {
                    if (server.isRelay()) {
                        relays.add(server);
                    }
                }
                return relays;
            }

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    public static CallPathMode choosePathMode(
        Collection<TransportKind> transports,
        UserTransportPolicy userPolicy,
        boolean cloudPathAllowed
    ) {
        // Any LAN or P2P Wi-Fi transport forces local-only, ahead of every policy check.
        for (TransportKind transport : transports) {
            if (transport == TransportKind.LOCAL_LAN || transport == TransportKind.P2P_WIFI) {
                return CallPathMode.LOCAL_ONLY;
            }
        }

        // Without cloud permission the result is local-only, even when no local transport exists.
        if (!cloudPathAllowed) return CallPathMode.LOCAL_ONLY;

        boolean cloudPresent =
            transports.contains(TransportKind.TURN_RELAY) ||
                transports.contains(TransportKind.WEBRTC_DIRECT);

        // Relayed mode needs both the user's relay permission and a TURN or WebRTC-direct
        // transport. Otherwise, including when the transport set is empty, the result is direct
        // online.
        return userPolicy.getAllowRelay() && cloudPresent
            ? CallPathMode.RELAYED
            : CallPathMode.DIRECT_ONLINE;
    }

    /**
     * For each transport stat that names a selected candidate pair, extracts the local and remote
     * candidate kinds and the round-trip time. Any inconsistency in a referenced entry empties the
     * whole result.
     */
    public static List<CallIceRouteEvidence> parseSelectedCandidatePairs(
        ArrayList<CallRtcStat> stats
    ) {
        // More than 4,096 stats, or any duplicate id, yields an empty list.
        if (stats.size() > 4_096) return Collections.emptyList();

        List<String> ids = new ArrayList<>(stats.size());
        for (CallRtcStat stat : stats) {
            ids.add(stat.id);
        }
        if (new HashSet<>(ids).size() != stats.size()) {
            return Collections.emptyList();
        }

        // Ids are unique at this point, so each put adds a new entry.
        Map<String, CallRtcStat> statsById = new LinkedHashMap<>(Math.max(16, stats.size()));
        for (CallRtcStat stat : stats) {
            statsById.put(stat.id, stat);
        }

        List<CallIceRouteEvidence> selected = new ArrayList<>();

        List<CallRtcStat> transports = new ArrayList<>();
        for (CallRtcStat stat : stats) {
            if (stat.type.equals("transport")) {
                transports.add(stat);
            }
        }

        for (CallRtcStat transport : transports) {
            Object selectedPair = transport.values.get("selectedCandidatePairId");
            // Transports without a string selected-pair id are skipped rather than emptying the
            // result.
            if (!(selectedPair instanceof String)) continue;
            String pairId = (String) selectedPair;

            CallRtcStat pair = statsById.get(pairId);

            // A selected pair must exist, have type candidate-pair and have state "succeeded".
            if (pair == null || !pair.type.equals("candidate-pair")) {
                return Collections.emptyList();
            }

            Map<String, Object> pairValue = pair.values;

            if (!Objects.equals(pairValue.get("state"), "succeeded")) {
                return Collections.emptyList();
            }

            Object localCandidateId = pairValue.get("localCandidateId");
            // A missing or non-string candidate id looks up null, which finds nothing and empties
            // the result.
            CallRtcStat localCandidate =
                statsById.get(localCandidateId instanceof String ? (String) localCandidateId : null);
            if (localCandidate == null) {
                return Collections.emptyList();
            }

            Object remoteCandidateId = pairValue.get("remoteCandidateId");
            CallRtcStat remoteCandidate =
                statsById.get(remoteCandidateId instanceof String ? (String) remoteCandidateId : null);
            if (remoteCandidate == null) {
                return Collections.emptyList();
            }

            if (
                !localCandidate.type.equals("local-candidate") || !remoteCandidate.type.equals("remote-candidate")
            ) {
                return Collections.emptyList();
            }

            CallIceCandidateKind localKind =
                CallCodeLookup.parseCandidateKind(localCandidate.values.get("candidateType"));
            if (localKind == null) {
                return Collections.emptyList();
            }

            CallIceCandidateKind remoteKind =
                CallCodeLookup.parseCandidateKind(remoteCandidate.values.get("candidateType"));
            if (remoteKind == null) {
                return Collections.emptyList();
            }

            Number roundNumber = null;

            Object currentRoundTripTime = pairValue.get("currentRoundTripTime");

            // The round-trip time is kept only if it is a finite number from 0 to 60 seconds.
            // Otherwise the evidence is still added, but with no time.
            if (currentRoundTripTime instanceof Number) {
                roundNumber = (Number) currentRoundTripTime;

                double value = roundNumber.doubleValue();

                if (
                    !(Math.abs(value) <= Double.MAX_VALUE) ||
                        !(0 <= value) ||
                        !(value <= 60.0)
                ) {
                    roundNumber = null;
                }
            }

            // Converts seconds to rounded milliseconds: 0.0234 becomes 23, and 0.25 becomes 250.
            Integer roundSeconds =
                roundNumber != null
                    ? (int) Math.round(roundNumber.doubleValue() * 1_000)
                    : null;

            selected.add(new CallIceRouteEvidence(
                localKind,
                remoteKind,
                roundSeconds
            ));
        }

        return selected;
    }

    /**
     * Both times must fit in 53 bits, the expiry must be strictly later, and the span must be at
     * most 90,000 ms. A send time of 0 with expiry 90,000 passes, and 90,001 fails.
     */
    public static boolean isValidWindow(long sentAtMs, long expiresAtMs) {
        return 0 <= sentAtMs &&
            sentAtMs < 9_007_199_254_740_992L &&
            0 <= expiresAtMs &&
            expiresAtMs < 9_007_199_254_740_992L &&
            expiresAtMs > sentAtMs &&
            expiresAtMs - sentAtMs <= MAX_WINDOW_MS;
    }

    // Returns null when the value would not fit in 53 bits.
    public static Long readBigEndianLong(
        int offset,
        int length,
        byte[] bytes
    ) {
        // Reads length bytes starting at offset, most significant first. The caller must keep
        // offset + length within the array.
        long value = 0;

        for (int i = 0; i < length; ++i) {
            int index = offset + i;

            int b = bytes[index] & 0xff;

            // The check runs before multiplying: value * 256 + b stays at most 2^53 - 1 exactly
            // when value is at most (2^53 - 1 - b) / 256 under integer division. For an 8-byte
            // field, the first byte must be 0 and the second at most 0x1F.
            if (value > (9_007_199_254_740_991L - b) / 256) {
                return null;
            }

            value = value * 256 + b;
        }

        return value;
    }

    public static void writeBigEndian(
        long value,
        byte[] bytes,
        int offset,
        int length
    ) {
        // Writes the low length bytes of value, most significant first, and drops any higher bits.
        // For example, 0x0102 with length 4 gives 00 00 01 02.
        for (int i = 0; i < length; ++i) {
            int shift = 8 * (length - 1 - i);

            bytes[offset + i] =
                (byte) (value >>> shift);
        }
    }

    private static boolean arrayAllValue(byte[] array, byte value) {
        // An empty array counts as all-matching and returns true.
        for (byte element : array) {
            if (element != value) return false;
        }

        return true;
    }

    /**
     * Decodes the bytes from start to the end as strict UTF-8. maxLength counts bytes, not
     * characters.
     */
    public static String decodeText(
        int start,
        int maxLength,
        byte[] bytes
    ) {
        int length = bytes.length - start;
        // Returns null for empty or over-long input.
        if (length <= 0 || length > maxLength) return null;
        String text;
        try {
            text = decodeUtf8(start, bytes.length, bytes);
        } catch (CharacterCodingException ignored) {
            return null;
        }
        // Text that contains a NUL character is rejected.
        return text.indexOf('\0') >= 0 ? null : text;
    }

    // Strict UTF-8 decoding: malformed input throws instead of being replaced.
    private static String decodeUtf8(int start, int end, byte[] bytes) throws CharacterCodingException {
        return StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes, start, end - start))
            .toString();
    }

    /**
     * The body must be exactly one byte whose unsigned value equals some reason's code.
     */
    public static CallSignalReason parseReason(byte[] body) {
        if (body.length != 1) {
            return null;
        }
        int reasonCode = body[0] & 0xff;
        for (CallSignalReason reason : CallSignalReason.values()) {
            if (reason.code == reasonCode) {
                return reason;
            }
        }
        return null;
    }

    private static int rank(CallAvailability a) {
        // Maps each availability ordinal to the same number as its rank, and mediumAvailability
        // prefers the lower rank.
        switch (a.ordinal()) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Reads a Retry-After style value of 1 to 10 ASCII digits, clamped to 1 through 3,600 seconds;
     * anything else returns the default. "0" gives 1, "99999" gives 3,600, and "-5" or "" gives
     * the default.
     */
    public static int parseTtlSeconds(int defaultValue, String headerValue) {
        if (headerValue != null) {
            int len = headerValue.length();

            if (1 <= len &&
                len < 11
            ) {
                for (int index = 0; index < headerValue.length(); index++) {
                    char ch = headerValue.charAt(index);

                    // ':' comes right after '9' in ASCII, so this range test accepts only '0'
                    // through '9'.
                    if ('0' <= ch &&
                        ch < ':'
                    ) {
                        continue;
                    }

                    return defaultValue;
                }

                // Ten digits always fit in a long, so once the loop passes, toLongOrNull does not
                // return null here.
                Long seconds =
                    StringsKt.toLongOrNull(headerValue);

                defaultValue = seconds != null
                    ? (int) Math.min(Math.max(seconds, 1L), 3_600L)
                    : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A TURN URL must be 8 to 256 characters, contain no whitespace, '@', '/' or '#', and fully
     * match TURN_URI_PATTERN. When group 3 captures a port, it must be from 1 to 65,535.
     */
    public static boolean isValidTurnUrl(String url) {
        int len = url.length();
        if (8 <= len &&
            len < 257
        ) {
            for (int index = 0; index < url.length(); index++) {
                char ch = url.charAt(index);

                if (CharsKt.isWhitespace(ch) ||
                    "@/#".indexOf(ch) >= 0
                ) {
                    return false;
                }
            }

            MatchResult matchResult = TurnCredentials.TURN_URI_PATTERN.matchEntire(url);

            if (matchResult == null) {
                return false;
            }

            String port = matchResult.getGroupValues().get(3);

            // An empty port group means no port was given, and the URL is accepted.
            if (!port.isEmpty()) {
                int portNumber = Integer.parseInt(port);

                return 1 <= portNumber &&
                    portNumber < 65_536;
            }

            return true;
        }

        return false;
    }

    /**
     * Throws IllegalArgumentException when the condition is false. In parseTurnCredentials the
     * catch turns that exception into null.
     */
    private static boolean require(boolean value) {
        if (!value) throw new IllegalArgumentException("Failed requirement.");
        return value;
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
