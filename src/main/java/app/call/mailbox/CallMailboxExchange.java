/*
 * Sends signed, encrypted call signals to a peer's HTTP mailbox and keeps a registration with that
 * mailbox fresh. The constructor checks the signing seed against the local descriptor and derives
 * two mailbox key sets, one from the local descriptor and one from the peer's. exchange() parses
 * the signal, records terminal signals in the journal, and refreshes the registration through
 * register(). It then seals the signal and posts it through send(). send() applies a caller gate,
 * a rate-limit budget and a single in-flight slot on the transport, then maps every HTTP or read
 * failure to a status. close() sets the closing flag first, so later calls are refused before the
 * shared keys and storage are closed.
 */
package app.call.mailbox;

import P5.E7_2;
import P5.V7_2;

import app.browser.BrowserNativeTokenHashRequest;
import app.renbero.shared.call.CallMailboxAdmissionResult;
import app.renbero.shared.call.CallMailboxExchangeStatus;
import app.renbero.shared.call.CallMailboxHttpAction;
import app.renbero.shared.call.CallMailboxHttpFailure;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import ratelimit.RateLimiter;
import request.MailboxRequest;
import transport.HttpTransport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the key material, the transport and the registration timers for one call binding. Its
 * public methods share the monitor of this object and the closing flag.
 */
public final class CallMailboxExchange implements TurnResource {
    /**
     * Shared by every instance and used in exchange() to fill each envelope's 16-byte nonce.
     */
    public static final SecureRandom random = new SecureRandom();
    /**
     * Set for the duration of exchange(). Because the monitor is reentrant, this flag is what
     * turns a nested exchange() on the same thread into BUSY.
     */
    public boolean exchanging;
    public boolean closed;
    /**
     * Earliest time at which register() with retry false sends again. It starts at 0, so the first
     * exchange always registers, and a 404 from a send resets it to 0.
     */
    public long nextRegisterAt;
    /**
     * Same timer as nextRegisterAt, but used when register() is called with retry true.
     */
    public long nextRegisterAtWithRetry;
    public final InboundMessage binding;
    public final HttpTransport transport;
    public final ElapsedClock budget;
    public final Function1 authorized;
    public final Function1 mapper;
    public final Function0 clock;
    public final Function1 authorizedRetry;
    /**
     * Set by close() before anything is released, so isAvailable() and exchange() can refuse work
     * while the close is still under way.
     */
    public final AtomicBoolean closing;
    /**
     * A private copy of the caller's seed, so the caller's array is never held by this object.
     */
    public final byte[] signingSeed;
    /**
     * Built by the constructor's storage factory from the peer descriptor. exchange() uses its
     * store to mark terminal signals.
     */
    public final CallMailboxJournalOwner storage;
    /**
     * Keys derived from the local descriptor. They are used for registration, sealing and the
     * mailbox id.
     */
    public final CallMailboxCrypto session;
    /**
     * Keys derived from the peer descriptor with the same local noise key.
     */
    public final CallMailboxCrypto registeredSession;

    public CallMailboxExchange(InboundMessage binding, byte[] localNoisePrivate, byte[] signingSeed,
            HttpTransport transport, ElapsedClock budget, Function1 storageFactory,
            Function1 authorized, Function1 mapper, Function1 authorizedRetry) {
        // The wall clock is fixed here and cannot be injected through the constructor.
        CurrentTimeMillisRef currentTime = CurrentTimeMillisRef.instance;
        this.binding = binding;
        this.transport = transport;
        this.budget = budget;
        this.authorized = authorized;
        this.mapper = mapper;
        clock = currentTime;
        this.authorizedRetry = authorizedRetry;
        closing = new AtomicBoolean(false);
        // The seed is copied before the checks, so the failure path below works on this copy even
        // when validation fails.
        this.signingSeed = Arrays.copyOf(signingSeed, signingSeed.length);
        CallMailboxCrypto localCrypto = null;
        CallMailboxCrypto peerCrypto = null;
        Exception failure;
        try {
            // The signing seed must derive the public key carried in the local descriptor.
            if (this.signingSeed.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Only the first 32 bytes go to the Ed25519 key; the length check above makes that the
            // whole seed.
            byte[] seed = new byte[32];
            System.arraycopy(this.signingSeed, 0, seed, 0, 32);
            byte[] publicKey = new Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().getEncoded();
            if (!Arrays.equals(publicKey, t6.l_2.l(48, 80, binding.local.context))) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Both key sets come from the same local private key, combined with each side's
            // descriptor.
            localCrypto = CallProtocol.deriveMailboxKeys(binding.local, localNoisePrivate);
            peerCrypto = CallProtocol.deriveMailboxKeys(binding.peer, localNoisePrivate);
            // The factory is called last, so a factory failure still sees both crypto objects and
            // closes them below.
            storage = (CallMailboxJournalOwner) storageFactory.invoke(binding.peer);
            session = localCrypto;
            registeredSession = peerCrypto;
            return;
        } catch (Exception e) {
            failure = e;
        }
        // Reached only when something in the try block threw. Whatever was built is released, and
        // the transport passed in is closed too, so a failed constructor owns nothing afterwards.
        t6.l_2.o(this.signingSeed);
        if (localCrypto != null) {
            localCrypto.close();
        }
        if (peerCrypto != null) {
            peerCrypto.close();
        }
        this.transport.close();
        // The original exception is rethrown unchanged, including checked ones, through the
        // generic cast in sneakyThrow.
        throw sneakyThrow(failure);
    }

    /**
     * Builds a result with only a status, zero counts and no HTTP status code. exchange() uses it
     * for every outcome that has no HTTP reply attached.
     */
    public static CallMailboxExchangeResult resultFor(CallMailboxExchangeStatus status) {
        return new CallMailboxExchangeResult(status, 0, 0, 0, null, 30);
    }

    /**
     * Reports whether the binding may be used right now. It returns false while closing, when the
     * clock is outside the accepted range, outside the binding's time window, or not authorized.
     */
    public final boolean isAvailable() {
        boolean closingNow = closing.get();
        boolean available = false;
        if (!closingNow) {
            Object outcome;
            try {
                // Both the clock and the authorization callback run inside the try. If either
                // throws, that path leads to the false fallback below and does not propagate.
                long now = ((Number) clock.invoke()).longValue();
                boolean withinWindow;
                if (0L <= now && now < 9007199254640992L) {
                    InboundMessage current = binding;
                    // The window starts 5 seconds before the issue time to allow for clock skew,
                    // and it excludes the expiry instant. For example, with issuedAtMs 100000 and
                    // expiresAtMs 200000, a time of 95000 passes and 200000 fails.
                    if (now >= current.issuedAtMs - 5000 && now < current.expiresAtMs
                            && (Boolean) authorized.invoke(current)) {
                        withinWindow = true;
                    } else {
                        withinWindow = false;
                    }
                } else {
                    withinWindow = false;
                }
                outcome = withinWindow;
            } catch (Throwable e) {
                outcome = E7_2.a(e);
            }
            Boolean fallback = Boolean.FALSE;
            // A caught exception is replaced by the false fallback, so only a computed true makes
            // the binding available.
            if ((Boolean) (outcome instanceof s6.j_2 ? fallback : outcome)) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Registers the crypto's mailbox with the server unless the current registration still has
     * more than 5 seconds to run. It returns null on success or skip, and the send failure
     * otherwise.
     */
    public final CallMailboxExchangeResult register(CallMailboxCrypto crypto, boolean retry, Function0 turnCheck)
            throws NoSuchAlgorithmException {
        // The registration is skipped while the renewal time is more than 5 seconds ahead. For
        // example, with nextRegisterAt 60000, a clock of 50000 skips (60000 > 55000), while 56000
        // registers again (60000 ≤ 61000).
        if ((retry ? nextRegisterAtWithRetry : nextRegisterAt) > ((Number) clock.invoke()).longValue() + 5000) {
            return null;
        }
        byte[] mailboxId = crypto.deriveMailboxId();
        byte[] secret = crypto.getSecret();
        // The key material must not be read after the crypto has been closed, for example by a
        // concurrent close().
        if (crypto.closed) {
            throw new IllegalStateException("Check failed.");
        }
        byte[] writeKey = t6.l_2.l(32, 64, crypto.key);
        // The write token is a SHA-256 over a fixed label followed by key bytes. The server gets
        // only the digest, not the key.
        byte[] digestInput = t6.l_2.y(kotlin.text.StringsKt.encodeToByteArray("RenbeRo call mailbox write v1\0"), writeKey);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(digestInput);
        // The turn check is passed on, so send() can stop the registration at any of its gate
        // points.
        Pair response = send(CallGate.buildRequest(CallMailboxHttpAction.REGISTER, mailboxId, null,
                new BrowserNativeTokenHashRequest(secret, digest, 3)), turnCheck);
        MailboxResponse registration = (MailboxResponse) response.getFirst();
        CallMailboxExchangeResult failure = (CallMailboxExchangeResult) response.getSecond();
        if (failure != null) {
            return failure;
        }
        // The renewal time is taken only on success. A successful reply without an expiry throws
        // rather than leaving the timer unchanged.
        long validUntil = binding.expiresAtMs;
        Number expiresAt;
        if (registration != null) {
            expiresAt = registration.registrationExpiresAt;
        } else {
            expiresAt = null;
        }
        if (expiresAt == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Renewal is capped by the binding's own expiry. For example, with a server expiry of
        // 500000 and a binding expiry of 400000, the next registration is due at 400000.
        long renewAt = Math.min(validUntil, expiresAt.longValue());
        if (retry) {
            nextRegisterAtWithRetry = renewAt;
            return null;
        }
        nextRegisterAt = renewAt;
        return null;
    }

    @Override
    public final void close() {
        closing.set(true);
        // The transport is closed before taking the monitor, so close() does not first wait behind
        // an exchange() that is blocked on I/O.
        transport.close();
        // The keys, seed and storage are released under the monitor, so they are never closed
        // halfway through a running exchange().
        synchronized (this) {
            closed = true;
            registeredSession.close();
            session.close();
            t6.l_2.o(signingSeed);
            storage.close();
        }
    }

    /**
     * Performs one POST through the transport. It returns a Pair of a parsed response and a null
     * failure, or a null response and a failure result.
     */
    public final Pair send(MailboxRequest request, Function0 turnCheck) {
        // The gate wraps the caller's turn check together with this exchange. It is checked again
        // before, during and after the HTTP call, so a revoked turn stops the work at the next
        // point.
        AcceptAnswerSendContinuation gate = new AcceptAnswerSendContinuation(1, this, turnCheck);
        if (!(Boolean) gate.invoke()) {
            CallMailboxExchangeResult denied = resultFor(CallMailboxExchangeStatus.DENIED);
            return new Pair(null, denied);
        }
        ElapsedClock requestBudget = this.budget;
        CallMailboxHttpAction action = (CallMailboxHttpAction) request.action;
        boolean admitted;
        // The budget is shared with other users, so the check and the limiter update happen under
        // its lock.
        synchronized (requestBudget) {
            admitted = requestBudget.limiter.tryAcquire(action, ((Number) requestBudget.clock.invoke()).longValue());
        }
        if (!admitted) {
            CallMailboxExchangeResult overBudget = resultFor(CallMailboxExchangeStatus.BUDGET);
            return new Pair(null, overBudget);
        }
        HttpTransport http = this.transport;
        AtomicBoolean cancelled = (AtomicBoolean) http.cancelled;
        // A cancelled transport fails at once without using the in-flight slot.
        boolean cancelledAtStart = cancelled.get();
        HttpOutcome outcome = null;
        if (cancelledAtStart) {
            outcome = new HttpFailure(CallMailboxHttpFailure.CANCELLED, null);
        } else if (HttpTransport.allows(gate)) {
            byte[] requestBody = (byte[]) request.body;
            // The request body is copied here, and only the copy is passed to the request and
            // handled afterwards, so the caller's body array is left alone.
            byte[] body = Arrays.copyOf(requestBody, requestBody.length);
            Request.Builder builder = new Request.Builder();
            String url = ((URI) http.url).toString();
            builder.url(url);
            builder.header("Accept", "application/json");
            builder.header("Cache-Control", "no-store");
            MediaType mediaType = MediaType.get("application/json");
            builder.method("POST", RequestBody.create(body, mediaType));
            Request httpRequest = builder.build();
            OkHttpClient client = (OkHttpClient) http.client;
            // The call is created before the slot is claimed, because the slot stores the Call
            // object itself.
            Call call = client.newCall(httpRequest);
            AtomicReference inFlight = (AtomicReference) http.inFlight;
            // Only one request may be in flight on the transport at a time.
            do {
                // The slot is claimed only when it is empty. If another call holds it, the loop
                // condition is false, the loop ends with no outcome, and the result is BUSY.
                if (inFlight.compareAndSet(null, call)) {
                    try {
                        // Cancellation or gate revocation may have happened while the call was
                        // being built, so both are checked again before any bytes are sent.
                        if (cancelled.get() || !HttpTransport.allows(gate)) {
                            call.cancel();
                            CallMailboxHttpFailure failure = cancelled.get()
                                    ? CallMailboxHttpFailure.CANCELLED
                                    : CallMailboxHttpFailure.DENIED;
                            outcome = new HttpFailure(failure, null);
                        } else {
                            Response response = call.execute();
                            try {
                                // The state is checked again after the blocking execute, since a
                                // cancel or revocation during the round trip must win over any
                                // reply.
                                if (cancelled.get()) {
                                    outcome = new HttpFailure(CallMailboxHttpFailure.CANCELLED, null);
                                } else if (!HttpTransport.allows(gate)) {
                                    outcome = new HttpFailure(CallMailboxHttpFailure.DENIED, null);
                                } else {
                                    int code = response.code();
                                    // Only 200 and 201 are accepted. Any other code, such as 204
                                    // or 429, becomes an HTTP failure that carries the code.
                                    if (200 > code || code >= 202) {
                                        outcome = new HttpFailure(CallMailboxHttpFailure.HTTP, code);
                                    } else {
                                        ResponseBody responseBody = response.body();
                                        if (responseBody == null) {
                                            outcome = new HttpFailure(CallMailboxHttpFailure.BAD_RESPONSE, null);
                                        } else {
                                            MediaType contentType = responseBody.contentType();
                                            // The declared length is checked before reading. An
                                            // unknown length (-1) passes this check, and the read
                                            // loop below then enforces the same 196608-byte limit.
                                            if (contentType == null || !contentType.type().equals("application")
                                                    || !contentType.subtype().equals("json")
                                                    || responseBody.contentLength() > 196608L) {
                                                outcome = new HttpFailure(CallMailboxHttpFailure.BAD_RESPONSE, null);
                                            } else {
                                                // The body is read in 4096-byte chunks into memory,
                                                // and cancellation and the gate are checked after
                                                // every chunk.
                                                ByteArrayOutputStream received = new ByteArrayOutputStream();
                                                byte[] buffer = new byte[4096];
                                                try {
                                                    HttpOutcome stopped = null;
                                                    InputStream input = responseBody.byteStream();
                                                    try {
                                                        // Read at most one byte past the limit so oversized bodies are detected.
                                                        while (true) {
                                                            // For example, with 196605 bytes already read, at
                                                            // most 4 more are requested. If they arrive the
                                                            // total is 196609, which exceeds the limit.
                                                            int read = input.read(buffer, 0,
                                                                    Math.min(4096, 196609 - received.size()));
                                                            if (read < 0) {
                                                                break;
                                                            }
                                                            received.write(buffer, 0, read);
                                                            if (received.size() > 196608) {
                                                                stopped = new HttpFailure(
                                                                        CallMailboxHttpFailure.BAD_RESPONSE, null);
                                                                break;
                                                            }
                                                            if (cancelled.get()) {
                                                                stopped = new HttpFailure(
                                                                        CallMailboxHttpFailure.CANCELLED, null);
                                                                break;
                                                            }
                                                            if (!HttpTransport.allows(gate)) {
                                                                stopped = new HttpFailure(
                                                                        CallMailboxHttpFailure.DENIED, null);
                                                                break;
                                                            }
                                                        }
                                                    } catch (Throwable e) {
                                                        kotlin.io.CloseableKt.closeFinally(input, e);
                                                        throw e;
                                                    }
                                                    input.close();
                                                    // An early stop wins. Otherwise the state is checked
                                                    // once more after the stream closes, before any
                                                    // parsing.
                                                    if (stopped != null) {
                                                        outcome = stopped;
                                                    } else if (cancelled.get()) {
                                                        outcome = new HttpFailure(CallMailboxHttpFailure.CANCELLED, null);
                                                    } else if (!HttpTransport.allows(gate)) {
                                                        outcome = new HttpFailure(CallMailboxHttpFailure.DENIED, null);
                                                    } else {
                                                        byte[] payload = received.toByteArray();
                                                        try {
                                                            int status = response.code();
                                                            // The parser gets the request, so it can check the
                                                            // reply against the action sent, and it uses the
                                                            // transport's clock, not the exchange's. A null
                                                            // result counts as a bad response.
                                                            MailboxResponse parsed = CallGate.parseResponse(request, status,
                                                                    payload,
                                                                    ((Number) ((Function0) http.clock).invoke()).longValue());
                                                            // Parsing can take time, so cancellation and the
                                                            // gate are checked one last time before success is
                                                            // reported.
                                                            if (parsed != null) {
                                                                if (cancelled.get()) {
                                                                    outcome = new HttpFailure(
                                                                            CallMailboxHttpFailure.CANCELLED, null);
                                                                } else if (!HttpTransport.allows(gate)) {
                                                                    outcome = new HttpFailure(
                                                                            CallMailboxHttpFailure.DENIED, null);
                                                                } else {
                                                                    outcome = new HttpSuccess(parsed);
                                                                }
                                                            } else {
                                                                outcome = new HttpFailure(
                                                                        CallMailboxHttpFailure.BAD_RESPONSE, null);
                                                            }
                                                        } finally {
                                                            t6.l_2.o(payload);
                                                        }
                                                    }
                                                } finally {
                                                    t6.l_2.o(buffer);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                kotlin.io.CloseableKt.closeFinally(response, e);
                                throw e;
                            }
                            response.close();
                        }
                    } catch (Exception e) {
                        // Any exception, including a failure to open or read the body, is
                        // classified by the current state. Cancellation comes first, then gate
                        // revocation, and otherwise it counts as a network error.
                        CallMailboxHttpFailure failure = cancelled.get() ? CallMailboxHttpFailure.CANCELLED
                                : !HttpTransport.allows(gate) ? CallMailboxHttpFailure.DENIED
                                : CallMailboxHttpFailure.NETWORK;
                        outcome = new HttpFailure(failure, null);
                    } finally {
                        // The slot is emptied only while it still holds this call, so a slot taken
                        // by another call is left untouched.
                        while (!inFlight.compareAndSet(call, null) && inFlight.get() == call) {}
                        t6.l_2.o(body);
                    }
                    break;
                }
            } while (inFlight.get() == null);
            // No outcome after the loop means the slot was held by someone else and nothing was
            // sent.
            if (outcome == null) {
                t6.l_2.o(body);
                outcome = new HttpFailure(CallMailboxHttpFailure.BUSY, null);
            }
        } else {
            outcome = new HttpFailure(CallMailboxHttpFailure.DENIED, null);
        }
        Pair result;
        // A Pair always has exactly one side set: the parsed response on success, or a failure
        // result otherwise.
        if (outcome instanceof HttpSuccess) {
            MailboxResponse value = ((HttpSuccess) outcome).value;
            result = new Pair(value, null);
        } else {
            if (!(outcome instanceof HttpFailure)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            HttpFailure httpFailure = (HttpFailure) outcome;
            Integer statusCode = httpFailure.statusCode;
            // A 429 reply pushes the rate limiter into a 30 second cooldown.
            if (statusCode != null && statusCode.intValue() == 429) {
                ElapsedClock throttled = this.budget;
                boolean advanced = false;
                synchronized (throttled) {
                    RateLimiter limiter = throttled.limiter;
                    long now = ((Number) throttled.clock.invoke()).longValue();
                    // The cooldown applies only if the budget clock has not gone backwards and is
                    // within range. For example, with now 10000 and cooldownUntil 20000, the new
                    // cooldown ends at max(20000, 40000) = 40000.
                    if (now >= limiter.lastObservedAt && now >= 0L && now <= 9223372036854715807L) {
                        limiter.lastObservedAt = now;
                        advanced = true;
                    }
                    if (advanced) {
                        limiter.cooldownUntil = Math.max(limiter.cooldownUntil, now + 30000);
                    }
                }
            }
            CallMailboxExchangeStatus status;
            // Maps failures by their ordinal position in CallMailboxHttpFailure. The fifth and
            // sixth constants both map to HTTP, so any reordering of that enum changes this
            // mapping.
            switch (httpFailure.failure.ordinal()) {
                case 0:
                    status = CallMailboxExchangeStatus.DENIED;
                    break;
                case 1:
                    status = CallMailboxExchangeStatus.BUSY;
                    break;
                case 2:
                    status = CallMailboxExchangeStatus.CLOSED;
                    break;
                case 3:
                    status = CallMailboxExchangeStatus.NETWORK;
                    break;
                case 4:
                case 5:
                    status = CallMailboxExchangeStatus.HTTP;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // Unlike resultFor(), this result keeps the HTTP status code. exchange() reads it to
            // decide on retries and on re-registration.
            CallMailboxExchangeResult failed = new CallMailboxExchangeResult(status, 0, 0, 0, httpFailure.statusCode, 14);
            result = new Pair(null, failed);
        }
        return result;
    }

    /**
     * Sends one signal to the peer mailbox and returns its status, never null. The signal must
     * parse. Hangup, decline and busy signals must first be accepted by the journal, and the
     * binding and turn must stay valid throughout.
     */
    public final synchronized CallMailboxExchangeResult exchange(byte[] signal, Function0 turnCheck)
            throws NoSuchAlgorithmException {
        CallMailboxExchangeResult result;
        if (closing.get()) {
            result = resultFor(CallMailboxExchangeStatus.CLOSED);
        } else if (exchanging) {
            result = resultFor(CallMailboxExchangeStatus.BUSY);
        } else {
            exchanging = true;
            attempt: {
                try {
                    // Parsing only decides which checks apply. The original signal bytes, not the
                    // parsed form, are what gets sealed.
                    CallSignal parsed = CallProtocol.parseSignal(signal);
                    if (parsed == null) {
                        result = resultFor(CallMailboxExchangeStatus.BAD_SIGNAL);
                    } else if (!(parsed instanceof CallHangupSignal) && !(parsed instanceof CallDeclineSignal)
                            && !(parsed instanceof CallBusySignal)
                            || storage.store.markTerminal(parsed.getCallId(), ((Number) clock.invoke()).longValue())
                                    == CallMailboxAdmissionResult.ACCEPTED) {
                        // The availability and turn check run before registration, so a stale or
                        // revoked binding makes no network request.
                        if (isAvailable() && (Boolean) turnCheck.invoke()) {
                            // A non-null result here is a registration failure and becomes the
                            // result of the exchange. Null means the registration is fresh and the
                            // send may go ahead.
                            result = register(session, false, turnCheck);
                            if (result == null) {
                                long now = ((Number) clock.invoke()).longValue();
                                // Checked again because registration may have taken a network
                                // round trip.
                                if (isAvailable() && (Boolean) turnCheck.invoke()) {
                                    // The envelope lives at most 90 seconds and never past the
                                    // binding. For example, with now 1000000 and a binding expiry
                                    // of 1050000 it expires at 1050000, and with a binding expiry
                                    // of 2000000 at 1090000.
                                    long expiresAt = Math.min(binding.expiresAtMs, 90000 + now);
                                    byte[] nonce = new byte[16];
                                    random.nextBytes(nonce);
                                    byte[] sealed;
                                    try {
                                        // A sealing failure is reported as a bad signal and
                                        // nothing is sent.
                                        sealed = session.seal(nonce, now, expiresAt, signal, signingSeed);
                                    } catch (Exception e) {
                                        result = resultFor(CallMailboxExchangeStatus.BAD_SIGNAL);
                                        break attempt;
                                    }
                                    byte[] mailboxId = session.deriveMailboxId();
                                    CallMailboxCrypto crypto = session;
                                    if (crypto.closed) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    MailboxRequest envelope = CallGate.buildEnvelope(expiresAt, mailboxId,
                                            t6.l_2.l(32, 64, crypto.key), nonce, sealed);
                                    // The window check combines the turn check with the envelope's
                                    // lifetime, so send() stops once the envelope can no longer be
                                    // accepted.
                                    CallMailboxWindowCheck windowCheck = new CallMailboxWindowCheck(turnCheck, this,
                                            expiresAt, now);
                                    // Only the failure half is kept. A null here means the send
                                    // succeeded.
                                    result = (CallMailboxExchangeResult) send(envelope, windowCheck).getSecond();
                                    // Retry once after a short pause on network errors and gateway failures.
                                    if ((result != null ? result.status : null) == CallMailboxExchangeStatus.NETWORK
                                            || V7_2.h(new Integer[]{502, 503, 504}).contains(
                                                    result != null ? result.httpStatus : null)) {
                                        try {
                                            // The pause happens while the monitor is held, so
                                            // other exchanges wait as well. The retry reuses the
                                            // same envelope and nonce.
                                            Thread.sleep(250L);
                                        } catch (InterruptedException e) {
                                            // The interrupt flag is set again so that callers
                                            // further up still see the interruption.
                                            Thread.currentThread().interrupt();
                                            result = resultFor(CallMailboxExchangeStatus.DENIED);
                                            break attempt;
                                        }
                                        result = (CallMailboxExchangeResult) send(envelope, windowCheck).getSecond();
                                    }
                                    if (result != null) {
                                        Integer statusCode = result.httpStatus;
                                        // A 404 suggests the mailbox registration is gone, so the
                                        // timer is reset and the next exchange registers first.
                                        if (statusCode != null && statusCode.intValue() == 404) {
                                            nextRegisterAt = 0L;
                                        }
                                    }
                                    if (result == null) {
                                        result = resultFor(CallMailboxExchangeStatus.OK);
                                    }
                                } else {
                                    result = resultFor(CallMailboxExchangeStatus.DENIED);
                                }
                            }
                        } else {
                            result = resultFor(CallMailboxExchangeStatus.DENIED);
                        }
                    } else {
                        result = resultFor(CallMailboxExchangeStatus.STORAGE);
                    }
                } finally {
                    // Runs on every path, including exceptions and the labelled breaks, so a
                    // failed attempt never leaves the exchange stuck as BUSY.
                    exchanging = false;
                }
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Returns a fixed string, so field contents such as keys and the seed never appear in
        // string output.
        return "CallMailboxExchange(<redacted>)";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
