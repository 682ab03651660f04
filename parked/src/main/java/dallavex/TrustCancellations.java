package dallavex;

import app.renbero.shared.trust.TrustActorRole;
import app.renbero.shared.trust.TrustCancellationKind;
import app.renbero.shared.trust.TrustControlKind;

import app.renbero.lan2.TrustHasher;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Encodes, parses, verifies and answers trust-cancellation frames.
 *
 * <p>This object is the cancellation rules engine. It validates the nested request binding,
 * actor identity and cancellation lineage.</p>
 */
public abstract class TrustCancellations {
    public static final byte[] domainSeparator =
            Q6.s_2.h("RenbeRo trust cancellation v1\u0000");

    /**
     * Creates and validates an unsigned cancellation frame body.
     */
    public static TrustCancellationMessage create(
            PublicIdentity request,
            TrustActorRole actorRole,
            long createdAtMs,
            byte[] nonce,
            TrustHasher hasher) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(nonce, "nonce");

        if (createdAtMs < 0L || createdAtMs > 9223372036854475807L) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        final TrustCancellationMessage message = new TrustCancellationMessage(
                TrustCancellationKind.CANCEL,
                actorRole,
                request,
                createdAtMs,
                createdAtMs + 300000L,
                Arrays.copyOf(nonce, nonce.length),
                (byte[]) hasher.hash(TrustControlCodec.encode(request)),
                new byte[0]);

        serialize(message);
        return message;
    }

    /**
     * Parses a signed cancellation or receipt frame, or returns null when it is invalid.
     */
    public static TrustCancellationMessage parse(byte[] raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");

        try {
            if (raw.length != 429) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (raw[0] != 'T' || raw[1] != 'C' || raw[2] != 'X' || raw[3] != '\u0001') {
                throw new IllegalArgumentException("Failed requirement.");
            }

            // Exactly one kind and one role must carry the wire code.
            Object kindMatch = null;
            boolean kindFound = false;
            for (Object entry : TrustCancellationKind.entries) {
                if (((TrustCancellationKind) entry).code == raw[4]) {
                    if (kindFound) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    kindFound = true;
                    kindMatch = entry;
                }
            }
            if (!kindFound) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            final TrustCancellationKind kind = (TrustCancellationKind) kindMatch;

            Object roleMatch = null;
            boolean roleFound = false;
            for (Object entry : TrustActorRole.entries) {
                if (((TrustActorRole) entry).code == raw[5]) {
                    if (roleFound) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    roleFound = true;
                    roleMatch = entry;
                }
            }
            if (!roleFound) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            final TrustActorRole actorRole = (TrustActorRole) roleMatch;

            final PublicIdentity request =
                    TrustControlCodec.decode(t6.l_2.l(6, 6 + 295, raw));
            if (request == null) {
                throw new IllegalArgumentException("Required value was null.");
            }

            final byte[] part0 = raw;
            long createdAtMs = 0L;
            for (int i = 0; i < 8; i++) {
                createdAtMs = createdAtMs << 8 | part0[301 + i] & 0xFFL;
            }
            long expiresAtMs = 0L;
            for (int i = 0; i < 8; i++) {
                expiresAtMs = expiresAtMs << 8 | part0[309 + i] & 0xFFL;
            }
            byte[] nonce = t6.l_2.l(317, 317 + 16, raw);
            byte[] bindingSha256 = t6.l_2.l(333, 333 + 32, raw);
            byte[] signature = t6.l_2.l(365, 365 + 64, raw);

            final TrustCancellationMessage message = new TrustCancellationMessage(
                    kind,
                    actorRole,
                    request,
                    createdAtMs,
                    expiresAtMs,
                    nonce,
                    bindingSha256,
                    signature);
            serialize(message);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the signed wire form of [message].
     */
    public static byte[] sign(TrustCancellationMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");

        if (message.signature.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return t6.l_2.y(serialize(message), message.signature);
    }

    /**
     * Builds the unsigned receipt for the cancellation [previous]: the other actor, a new nonce
     * and a binding over the signed cancellation.
     */
    public static TrustCancellationMessage reissue(
            TrustCancellationMessage previous,
            long atMs,
            byte[] nonce,
            TrustHasher hasher) {
        Intrinsics.checkNotNullParameter(nonce, "nonce");

        if (previous.kind != TrustCancellationKind.CANCEL) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        long createdAtMs = Math.max(atMs, previous.createdAtMs);
        if (atMs < 0L || createdAtMs > 9223372036854475807L) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        TrustActorRole actorRole;
        if (previous.actorRole == TrustActorRole.REQUESTER) {
            actorRole = TrustActorRole.RECIPIENT;
        } else {
            actorRole = TrustActorRole.REQUESTER;
        }

        TrustCancellationMessage reissued = TrustCancellationMessage.copyWith(
                previous,
                actorRole,
                createdAtMs,
                createdAtMs + 300000L,
                Arrays.copyOf(nonce, nonce.length),
                (byte[]) hasher.hash(sign(previous)),
                new byte[0],
                4);

        serialize(reissued);
        return reissued;
    }

    /**
     * Returns the default expiry budget for a cancellation tied to [request].
     */
    public static long defaultExpiry(PublicIdentity request) {
        Intrinsics.checkNotNullParameter(request, "request");

        if (request.createdAtMs > 9223372005318775807L) {
            return Long.MAX_VALUE;
        }
        return request.createdAtMs + 31536000000L;
    }

    /**
     * Returns the deterministic unsigned wire form of [message].
     */
    public static byte[] serialize(TrustCancellationMessage message) {
        byte[] prefix = TrustControlCodec.prefix;
        byte[] requestBytes = TrustControlCodec.encode(message.request);
        PublicIdentity request = TrustControlCodec.decode(requestBytes);
        if ((request != null ? request.kind : null) != TrustControlKind.REQUEST) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        long createdAtMs = message.createdAtMs;
        if (createdAtMs < 0L || message.expiresAtMs <= createdAtMs) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        final long expiresAtMs = message.expiresAtMs;
        if (expiresAtMs - createdAtMs > 300000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        final byte[] nonce = message.nonce;
        if (nonce.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] bindingSha256 = message.bindingSha256;
        if (bindingSha256.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // An all-zero binding is rejected.
        byte index = 0;
        while (true) {
            if (index >= 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (bindingSha256[index] != 0) {
                break;
            }
            index++;
        }

        final byte[] signature = message.signature;
        if (signature.length != 0 && signature.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (createdAtMs < defaultExpiry(message.request)) {
            final byte[] bytes = new byte[365];
            t6.l_2.i(
                    0,
                    0,
                    0,
                    14,
                    new byte[]{'T', 'C', 'X', '\u0001', (byte) message.kind.code, (byte) message.actorRole.code},
                    bytes);
            t6.l_2.i(6, 0, 0, 12, requestBytes, bytes);
            long createdAt = createdAtMs;

            for (int i = 0; i < 8; i++) {
                bytes[301 + i] = (byte) (createdAt >>> 56 - i * 8);
            }

            long expiresAt = expiresAtMs;
            for (int i = 0; i < 8; i++) {
                bytes[309 + i] = (byte) (expiresAt >>> 56 - i * 8);
            }

            t6.l_2.i(317, 0, 0, 12, nonce, bytes);
            t6.l_2.i(333, 0, 0, 12, message.bindingSha256, bytes);
            return bytes;
        }

        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Checks a signed cancellation or receipt against the local binding at [atMs]; a receipt
     * also needs the cancellation it answers as [prior].
     */
    public static boolean verify(
            TrustCancellationMessage message,
            DeviceRepository binding,
            long atMs,
            H6.c_2 hasher,
            H6.f_2 verifier,
            TrustCancellationMessage prior) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(binding, "binding");

        try {
            if (atMs >= 0L && atMs < message.expiresAtMs) {
                byte[] raw = sign(message);
                TrustCancellationMessage parsed = parse(raw);
                if (parsed == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }

                byte[] localKey = Arrays.copyOf(binding.localKey, binding.localKey.length);
                byte[] localNonce = Arrays.copyOf(binding.localNonce, binding.localNonce.length);
                byte[] remoteKey = Arrays.copyOf(binding.remoteKey, binding.remoteKey.length);
                byte[] remoteNonce = Arrays.copyOf(binding.remoteNonce, binding.remoteNonce.length);
                byte[] localDevice = Arrays.copyOf(binding.localDevice, binding.localDevice.length);
                byte[] remoteDevice = Arrays.copyOf(binding.remoteDevice, binding.remoteDevice.length);

                TrustCancellationMessage parsedPrior = null;
                if (prior != null) {
                    parsedPrior = parse(sign(prior));
                    if (parsedPrior == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                }

                PublicIdentity request = parsed.request;
                if (atMs >= defaultExpiry(request)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                long createdAtMs = parsed.createdAtMs;
                if (createdAtMs > atMs && createdAtMs - atMs > 60000L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                byte[] keyA = request.keyA;
                byte[] nonceA = request.nonceA;
                byte[] hashA = request.hashA;
                byte[] keyB = request.keyB;
                byte[] nonceB = request.nonceB;
                byte[] hashB = request.hashB;
                boolean actorA = Arrays.equals(keyA, remoteNonce);
                byte[] actorKey = actorA ? keyA : keyB;
                byte[] actorNonce = actorA ? nonceA : nonceB;
                byte[] actorHash = actorA ? hashA : hashB;
                byte[] counterpartKey = actorA ? keyB : keyA;
                byte[] counterpartNonce = actorA ? nonceB : nonceA;
                byte[] counterpartHash = actorA ? hashB : hashA;

                if (!Arrays.equals(actorKey, remoteNonce)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(actorNonce, localDevice)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(actorHash, remoteDevice)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(counterpartKey, localKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(counterpartNonce, localNonce)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(counterpartHash, remoteKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(t6.m_2.W(t6.l_2.z(8, (byte[]) hasher.c(actorNonce))), actorKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (!Arrays.equals(t6.m_2.W(t6.l_2.z(8, (byte[]) hasher.c(counterpartNonce))), counterpartKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                boolean localRequester = actorA;
                TrustActorRole expectedRole;
                if (localRequester) {
                    expectedRole = TrustActorRole.REQUESTER;
                } else {
                    expectedRole = TrustActorRole.RECIPIENT;
                }

                if (parsed.actorRole != expectedRole) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                Boolean requestSigned = (Boolean) verifier.d(
                        hashA,
                        TrustControlCodec.encodeUnsigned(request),
                        request.publicKey);

                if (!requestSigned) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                boolean messageSigned = ((Boolean) verifier.d(
                        actorHash,
                        t6.l_2.y(domainSeparator, serialize(parsed)),
                        parsed.signature
                )).booleanValue();

                if (!messageSigned) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                switch (parsed.kind.ordinal()) {
                    case 0 -> {
                        boolean bindingMatches = Arrays.equals(
                                parsed.bindingSha256,
                                (byte[]) hasher.c(TrustControlCodec.encode(request)));

                        if (bindingMatches) {
                            return true;
                        }

                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    case 1 -> {
                        if (parsedPrior == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }

                        if (parsedPrior.kind != TrustCancellationKind.CANCEL
                                || parsedPrior.actorRole
                                != (localRequester ? TrustActorRole.RECIPIENT : TrustActorRole.REQUESTER)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        boolean sameRequest = Arrays.equals(
                                TrustControlCodec.encode(parsedPrior.request),
                                TrustControlCodec.encode(request));

                        if (!sameRequest) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        boolean priorBindingMatches = Arrays.equals(
                                parsedPrior.bindingSha256,
                                (byte[]) hasher.c(TrustControlCodec.encode(request)));

                        if (!priorBindingMatches) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        boolean priorSigned = ((Boolean) verifier.d(
                                counterpartHash,
                                t6.l_2.y(domainSeparator, serialize(parsedPrior)),
                                parsedPrior.signature
                        )).booleanValue();

                        if (!priorSigned) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        if (createdAtMs >= parsedPrior.createdAtMs
                                && Arrays.equals(parsed.bindingSha256, (byte[]) hasher.c(sign(parsedPrior)))) {
                            return true;
                        } else {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                    default -> throw new H2.n_2(0);
                }
            } else {
                throw new IllegalArgumentException("Failed requirement.");
            }
        } catch (Exception e) {
            return false;
        }
    }
}
