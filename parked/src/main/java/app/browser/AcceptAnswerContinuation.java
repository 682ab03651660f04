/*
 * Dispatches a two-argument call to one of several unrelated operations chosen by functionId, with
 * this.receiver supplying the target object for the cases that need one. The two largest branches
 * drive a browser peer handshake: case 0 routes incoming signal frames addressed to the local id
 * into answer or offer tasks and settles simultaneous offers by comparing ids, and case 1 sends
 * one guarded rendezvous POST per client at a time and turns the outcomes it handles into a
 * success or a typed failure. Other cases forward to message stores, LAN peers, trust acceptance,
 * invite broadcasting, a focus-change handler and a durable atomic file move. Every Throwable
 * raised inside f leaves it unwrapped through sneakyThrow.
 */
package app.browser;

import B0.I1_2;

import app.galrabex.CloseableUtils;
import app.galrabex.TimeUtils;

import app.renbero.internal.MediaTypes;
import app.renbero.internal.ResultUtils;

import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.online.BrowserNativeSignalOperation;
import app.renbero.shared.online.BrowserRendezvousHttpFailure;

import app.circle.envelope.CircleInvite;
import app.circle.envelope.CircleInviteService;
import app.circles.InviteExpiryCallback;
import app.invites.InviteBroadcast;
import app.renbero.lan2.LanPeerManager;
import app.messages.MessageUpdater;
import app.chat.OutgoingMessageStore;
import app.trust.TrustCancellation;
import dallavex.TrustCancellations;
import app.trust.TrustUpdate;
import app.trust.TrustUpdates;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class AcceptAnswerContinuation extends I6.k_2 implements H6.e_2 {

    // Selects which bound function this reference invokes.
    public final int functionId;

    /**
     * The arguments go to the superclass in a different order (arity, flags, owner, receiver,
     * name, signature). this.receiver is cast by each case to its own target type, so the receiver
     * must match the functionId given here or f fails with a ClassCastException only when it runs.
     */
    public AcceptAnswerContinuation(int arity, Object receiver, Class owner, String name, String signature, int flags, int functionId) {
        super(arity, flags, owner, receiver, name, signature);
        this.functionId = functionId;
    }

    /**
     * Both arguments arrive untyped and are cast per case, so callers must pass the types that
     * case expects. Cases that only act return Unit.INSTANCE; the others return a Boolean, a list,
     * a RendezvousResult or their delegate's value. Any Throwable, checked ones included, is
     * caught at the end and rethrown unwrapped.
     */
    @Override
    public final Object f(Object first, Object second) {
        try {
            switch (functionId) {
                // Handles an incoming signal frame for a NativeSignalSession. Nothing happens
                // unless isAllowed returns true and session.isReady() holds.
                case 0: {
                    SignalFrame frame = (SignalFrame) first;
                    Function0 isAllowed = (Function0) second;
                    NativeSignalSession session = (NativeSignalSession) this.receiver;
                    if ((Boolean) isAllowed.invoke() && session.isReady()) {
                        byte[] payload = frame.payload;
                        // The payload is copied once, and that same copy is decoded and handed to
                        // whichever task starts, so later changes to frame.payload cannot reach
                        // the task.
                        byte[] frameCopy = Arrays.copyOf(payload, payload.length);
                        NativeSignal signal = NativeSignalCodec.decode(frameCopy);
                        // Frames that fail to decode, or whose recipient id differs from the
                        // session's local id, are dropped without touching the current attempt.
                        if (signal != null && Arrays.equals(signal.recipientId, session.localId)) {
                            SignalAttempt attempt = (SignalAttempt) session.currentAttempt.get();
                            // An ANSWER is only acted on when there is a current attempt and this
                            // side initiated it.
                            if (signal.operation == BrowserNativeSignalOperation.ANSWER) {
                                if (attempt != null && attempt.initiator) {
                                    byte[] exchangeId = attempt.exchangeId;
                                    // The exchange id must match the one stored on the attempt,
                                    // and answerClaimed flips from false to true only once, so if
                                    // the same answer arrives twice only the first launches an
                                    // AnswerTask.
                                    if (exchangeId != null && Arrays.equals(exchangeId, signal.exchangeId)
                                            && attempt.answerClaimed.compareAndSet(false, true)) {
                                        T6.A_2.t(session.scope, null, new AnswerTask(isAllowed, attempt, session, null, frameCopy), 3);
                                    }
                                }
                            } else {
                                // Any operation other than ANSWER is treated as an offer. While
                                // the current attempt is still not established, a non-initiator
                                // ignores the incoming offer and an initiator compares ids to
                                // decide whether to yield.
                                if (attempt != null && !attempt.established) {
                                    if (!attempt.initiator) {
                                        return Unit.INSTANCE;
                                    }
                                    // Both sides offered: unsigned byte-wise comparison of the ids decides which offer wins.
                                    byte[] peerId = session.peerId;
                                    byte[] localId = session.localId;
                                    // The loop runs over peerId.length and reads localId at the
                                    // same index, so localId must be at least that long. Masking
                                    // with 0xff matters: peer byte 0x10 against local 0x90 gives
                                    // 16 - 144 = -128, so the local offer wins, while a signed
                                    // compare would give 16 - (-112) = 128 and yield.
                                    int length = peerId.length;
                                    int index = 0;
                                    int difference;
                                    while (true) {
                                        if (index >= length) {
                                            difference = 0;
                                            break;
                                        }
                                        difference = (peerId[index] & 0xff) - (localId[index] & 0xff);
                                        if (difference != 0) {
                                            break;
                                        }
                                        index++;
                                    }
                                    // A negative difference means the peer id sorts lower, so the
                                    // local offer is kept and the incoming one ignored. Equal ids
                                    // give 0 and, like a higher peer id, fall through to yielding.
                                    if (difference < 0) {
                                        return Unit.INSTANCE;
                                    }
                                }
                                // Reached when there is no attempt, the attempt is already
                                // established, or this side lost the comparison; the old attempt
                                // is closed before a new one is started with false.
                                if (attempt != null) {
                                    session.closeAttempt(attempt, false);
                                }
                                SignalAttempt next = session.startAttempt(false);
                                // When startAttempt returns null the offer is dropped. Otherwise
                                // the new attempt takes a copy of the signal's exchange id before
                                // the OfferTask is launched, so the id is set by the time the task
                                // runs.
                                if (next != null) {
                                    byte[] exchangeId = signal.exchangeId;
                                    next.exchangeId = Arrays.copyOf(exchangeId, exchangeId.length);
                                    T6.A_2.t(session.scope, null, new OfferTask(isAllowed, next, session, null, frameCopy), 3);
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Sends one rendezvous request through BrowserRendezvousClient and maps each
                // outcome handled here into a RendezvousResult. cancelled and isAllowed are
                // checked again after claiming the slot, after the response arrives, after each
                // chunk read and after parsing, because either can change while the network is in
                // use; cancellation is tested first, so when both hold the failure is CANCELLED.
                case 1: {
                    RendezvousRequest request = (RendezvousRequest) first;
                    Function0 isAllowed = (Function0) second;
                    BrowserRendezvousClient client = (BrowserRendezvousClient) this.receiver;
                    AtomicBoolean cancelled = client.cancelled;
                    RendezvousResult result;
                    if (cancelled.get()) {
                        result = new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
                    } else {
                        if (BrowserRendezvousClient.isAllowed(isAllowed)) {
                            byte[] body = request.body;
                            // The body is copied so the request works on its own bytes. That copy
                            // is passed to t6.l_2.o on the BUSY path and in the finally block of a
                            // claimed call.
                            byte[] bodyCopy = Arrays.copyOf(body, body.length);
                            A.i builder = new A.i(17);
                            String url = client.endpoint.toString();
                            builder.U(url);
                            builder.C("Accept", "application/json");
                            builder.C("Cache-Control", "no-store");
                            Pattern mediaTypePattern = j7.m_2.e;
                            j7.m_2 jsonType = MediaTypes.parse("application/json");
                            int length = bodyCopy.length;
                            k7.b_2.c(bodyCopy.length, 0, length);
                            builder.F("POST", new j7.q_2(jsonType, length, bodyCopy));
                            r.O_2 httpRequest = builder.l();
                            j7.o_2 httpClient = client.httpClient;
                            n7.h_2 call = new n7.h_2(httpClient, httpRequest);
                            AtomicReference activeCall = client.activeCall;
                            // Only one call per client may be active. compareAndSet claims the
                            // slot when activeCall is null; if another call holds it the loop
                            // exits and BUSY is returned, and it tries again only when the slot
                            // was freed between the failed claim and the loop test.
                            do {
                                if (activeCall.compareAndSet(null, call)) {
                                    try {
                                        // When either check fails right after claiming, call.c()
                                        // is invoked and call.e() is never reached.
                                        if (cancelled.get() || !BrowserRendezvousClient.isAllowed(isAllowed)) {
                                            call.c();
                                            BrowserRendezvousHttpFailure failure = cancelled.get()
                                                    ? BrowserRendezvousHttpFailure.CANCELLED
                                                    : BrowserRendezvousHttpFailure.DENIED;
                                            result = new RendezvousFailure(failure, null, null);
                                        } else {
                                            j7.s_2 response = call.e();
                                            try {
                                                if (cancelled.get()) {
                                                    result = new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
                                                } else if (!BrowserRendezvousClient.isAllowed(isAllowed)) {
                                                    result = new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, null, null);
                                                } else {
                                                    int code = response.x;
                                                    // Only 200 and 201 count as success; any other code,
                                                    // for example 204 or 404, becomes an HTTP failure
                                                    // carrying that code.
                                                    if (200 > code || code >= 202) {
                                                        Integer retryAfter;
                                                        // A 429 always carries a retryAfter value starting
                                                        // from 60 seconds; other failing codes carry null.
                                                        if (code == 429) {
                                                            String retryHeader = j7.s_2.a(response, "Retry-After");
                                                            int retrySeconds = 60;
                                                            if (retryHeader != null) {
                                                                // Only a non-empty, digits-only value is honoured.
                                                                boolean digitsOnly = retryHeader.length() > 0;
                                                                for (int i = 0; digitsOnly && i < retryHeader.length(); i++) {
                                                                    char ch = retryHeader.charAt(i);
                                                                    // ':' is the character right after '9', so this
                                                                    // rejects anything outside '0' to '9'; a value such
                                                                    // as '5s' or ' 30' keeps the 60-second default.
                                                                    if ('0' > ch || ch >= ':') {
                                                                        digitsOnly = false;
                                                                    }
                                                                }
                                                                if (!digitsOnly) {
                                                                    retryHeader = null;
                                                                }
                                                                if (retryHeader != null) {
                                                                    Integer parsedSeconds = Q6.s_2.s(retryHeader);
                                                                    // When Q6.s_2.s returns null the default of 60
                                                                    // stays; otherwise the parsed number is passed to
                                                                    // TimeUtils.coerceIn with bounds 1 and 60.
                                                                    if (parsedSeconds != null) {
                                                                        retrySeconds = TimeUtils.coerceIn(parsedSeconds, 1, 60);
                                                                    }
                                                                }
                                                            }
                                                            retryAfter = retrySeconds;
                                                        } else {
                                                            retryAfter = null;
                                                        }
                                                        result = new RendezvousFailure(BrowserRendezvousHttpFailure.HTTP, code, retryAfter);
                                                    } else {
                                                        j7.u_2 responseBody = response.B;
                                                        // A success code with no body is a BAD_RESPONSE.
                                                        if (responseBody == null) {
                                                            result = new RendezvousFailure(BrowserRendezvousHttpFailure.BAD_RESPONSE, null, null);
                                                        } else {
                                                            j7.m_2 contentType = responseBody.c();
                                                            // The body is refused unless a content type is
                                                            // present with b equal to "application" and c equal
                                                            // to "json", and responseBody.a() is at most
                                                            // 1441792; the same limit is enforced again while
                                                            // reading, since the stream itself is what gets
                                                            // stored.
                                                            if (contentType == null || !contentType.b.equals("application")
                                                                    || !contentType.c.equals("json")
                                                                    || responseBody.a() > 1441792L) {
                                                                result = new RendezvousFailure(BrowserRendezvousHttpFailure.BAD_RESPONSE, null, null);
                                                            } else {
                                                                ByteArrayOutputStream received = new ByteArrayOutputStream();
                                                                byte[] buffer = new byte[4096];
                                                                try {
                                                                    InputStream input = responseBody.d().K();
                                                                    RendezvousFailure readFailure;
                                                                    try {
                                                                        while (true) {
                                                                            // Each read asks for at most 1441793 minus the bytes
                                                                            // already held, so the total can pass the limit by
                                                                            // one byte at most, which is enough to detect
                                                                            // oversize data. With 1441790 bytes held, at most 3
                                                                            // are requested; if all 3 arrive the size is 1441793
                                                                            // and reading ends with BAD_RESPONSE.
                                                                            int read = input.read(buffer, 0,
                                                                                    Math.min(4096, 1441793 - received.size()));
                                                                            // A negative count means the stream ended, with no
                                                                            // failure recorded.
                                                                            if (read < 0) {
                                                                                readFailure = null;
                                                                                break;
                                                                            }
                                                                            received.write(buffer, 0, read);
                                                                            if (received.size() > 1441792) {
                                                                                readFailure = new RendezvousFailure(BrowserRendezvousHttpFailure.BAD_RESPONSE, null, null);
                                                                                break;
                                                                            }
                                                                            if (cancelled.get()) {
                                                                                readFailure = new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
                                                                                break;
                                                                            }
                                                                            if (!BrowserRendezvousClient.isAllowed(isAllowed)) {
                                                                                readFailure = new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, null, null);
                                                                                break;
                                                                            }
                                                                        }
                                                                    } catch (Throwable t) {
                                                                        // If reading throws, the stream is closed through
                                                                        // CloseableUtils.closeFinally with the original
                                                                        // throwable attached and that throwable is rethrown;
                                                                        // the normal path closes it just after the loop.
                                                                        CloseableUtils.closeFinally(input, t);
                                                                        throw t;
                                                                    }
                                                                    input.close();
                                                                    // A failure found inside the loop takes precedence;
                                                                    // otherwise cancellation and permission are checked
                                                                    // once more before parsing.
                                                                    if (readFailure != null) {
                                                                        result = readFailure;
                                                                    } else if (cancelled.get()) {
                                                                        result = new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
                                                                    } else if (!BrowserRendezvousClient.isAllowed(isAllowed)) {
                                                                        result = new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, null, null);
                                                                    } else {
                                                                        byte[] responseBytes = received.toByteArray();
                                                                        try {
                                                                            // Parsing gets the original request, the status
                                                                            // code, the collected bytes and the client's clock
                                                                            // reading as a long; a null result becomes
                                                                            // BAD_RESPONSE.
                                                                            v0.p_2 parsed = RendezvousResponses.parse(request, code, responseBytes,
                                                                                    ((Number) client.clock.invoke()).longValue());
                                                                            if (parsed == null) {
                                                                                result = new RendezvousFailure(BrowserRendezvousHttpFailure.BAD_RESPONSE, null, null);
                                                                            } else if (cancelled.get()) {
                                                                                result = new RendezvousFailure(BrowserRendezvousHttpFailure.CANCELLED, null, null);
                                                                            } else if (!BrowserRendezvousClient.isAllowed(isAllowed)) {
                                                                                result = new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, null, null);
                                                                            } else {
                                                                                result = new RendezvousSuccess(parsed);
                                                                            }
                                                                        } catch (Throwable t) {
                                                                            // responseBytes is passed to t6.l_2.o whether
                                                                            // parsing succeeds or throws, and buffer is passed
                                                                            // in the finally block, so neither call is skipped
                                                                            // on a thrown path.
                                                                            t6.l_2.o(responseBytes);
                                                                            throw t;
                                                                        }
                                                                        t6.l_2.o(responseBytes);
                                                                    }
                                                                } finally {
                                                                    t6.l_2.o(buffer);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Throwable t) {
                                                // If anything after call.e() throws, the response is
                                                // closed with the throwable attached and rethrown;
                                                // an Exception then reaches the handler below and
                                                // becomes a failure result.
                                                CloseableUtils.closeFinally(response, t);
                                                throw t;
                                            }
                                            response.close();
                                        }
                                    } catch (Exception e) {
                                        // Exceptions inside a claimed call, network errors
                                        // included, become CANCELLED when cancelled is set, DENIED
                                        // when isAllowed now refuses, and NETWORK otherwise.
                                        // Throwables that are not Exceptions go on to the outer
                                        // handler.
                                        BrowserRendezvousHttpFailure failure = cancelled.get()
                                                ? BrowserRendezvousHttpFailure.CANCELLED
                                                : !BrowserRendezvousClient.isAllowed(isAllowed) ? BrowserRendezvousHttpFailure.DENIED
                                                : BrowserRendezvousHttpFailure.NETWORK;
                                        result = new RendezvousFailure(failure, null, null);
                                    } finally {
                                        // The slot is released only if it still holds this call;
                                        // the loop repeats while the compare fails yet activeCall
                                        // still reads as this call, and stops once it succeeds or
                                        // another value is seen.
                                        while (!activeCall.compareAndSet(call, null) && activeCall.get() == call) {}
                                        t6.l_2.o(bodyCopy);
                                    }
                                    // The finally block has run by the time this returns, so each
                                    // claimed call ends with the slot released.
                                    return result;
                                }
                            } while (activeCall.get() == null);
                            // Another call owns the slot, so this call is never executed; the body
                            // copy is still passed to t6.l_2.o before BUSY is returned.
                            t6.l_2.o(bodyCopy);
                            return new RendezvousFailure(BrowserRendezvousHttpFailure.BUSY, null, null);
                        }
                        // Reached when isAllowed refused before any request was built, so no body
                        // copy exists yet.
                        result = new RendezvousFailure(BrowserRendezvousHttpFailure.DENIED, null, null);
                    }
                    return result;
                }
                case 2: {
                    String left = (String) first;
                    String right = (String) second;
                    P4.u_2.j(left, right);
                    return Unit.INSTANCE;
                }
                case 3: {
                    String left = (String) first;
                    String right = (String) second;
                    P4.u_2.j(left, right);
                    return Unit.INSTANCE;
                }
                // Acts only when node.Y is set and b() differs between previous and current. When
                // focused is true it launches h0.L_2, stores in r2 whatever p1.f_2.r left in
                // containerRef.c (calling a() on it when non-null) and hands s2 to the bounds
                // observer; otherwise it calls b() on r2, clears r2 and hands null to the
                // observer.
                case 4: {
                    V0.s_2 previous = (V0.s_2) first;
                    V0.s_2 current = (V0.s_2) second;
                    h0.M_2 node = (h0.M_2) this.receiver;
                    if (node.Y) {
                        boolean focused = ((V0.t_2) current).b();
                        if (focused != ((V0.t_2) previous).b()) {
                            P4.G_2 focusListener = node.p2;
                            if (focusListener != null) {
                                focusListener.c(focused);
                            }
                            if (focused) {
                                T6.A_2.t(node.v0(), null, new h0.L_2(node, null), 3);
                                I6.x_2 containerRef = new I6.x_2();
                                p1.f_2.r(node, new I1_2(7, containerRef, node));
                                p0.v_2 pinned = (p0.v_2) containerRef.c;
                                if (pinned != null) {
                                    pinned.a();
                                } else {
                                    pinned = null;
                                }
                                node.r2 = pinned;
                                p1.d0_2 consumer = node.s2;
                                // s2 goes to the bounds observer only when it is non-null and its
                                // P0().Y is set.
                                if (consumer != null && consumer.P0().Y) {
                                    h0.N_2 boundsObserver = node.L0();
                                    if (boundsObserver != null) {
                                        boundsObserver.H0(node.s2);
                                    }
                                }
                            } else {
                                p0.v_2 producer = node.r2;
                                if (producer != null) {
                                    producer.b();
                                }
                                node.r2 = null;
                                h0.N_2 boundsObserver = node.L0();
                                if (boundsObserver != null) {
                                    boundsObserver.H0(null);
                                }
                            }
                            // p1.f_2.n runs after either branch, but only when b() actually
                            // changed.
                            p1.f_2.n(node);
                            // With o2 present, q2 holds at most one k0.d_2. When focused, any
                            // stored one is passed to K0 wrapped in k0.e_2 and a fresh k0.d_2 is
                            // passed and stored; when not focused, the stored one is passed the
                            // same way and q2 is cleared.
                            k0.k_2 interactions = node.o2;
                            if (interactions != null) {
                                if (focused) {
                                    k0.d_2 focusInteraction = node.q2;
                                    if (focusInteraction != null) {
                                        node.K0(interactions, new k0.e_2(focusInteraction));
                                        node.q2 = null;
                                    }
                                    k0.d_2 newFocusInteraction = new k0.d_2();
                                    node.K0(interactions, newFocusInteraction);
                                    node.q2 = newFocusInteraction;
                                } else {
                                    k0.d_2 focusInteraction = node.q2;
                                    if (focusInteraction != null) {
                                        node.K0(interactions, new k0.e_2(focusInteraction));
                                        node.q2 = null;
                                    }
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Calls f() on source.h(index) only when source.i(index) is false, then sets the
                // receiver's b to false; the case returns false on every path.
                case 5: {
                    d7.e_2 source = (d7.e_2) first;
                    int index = ((Number) second).intValue();
                    h7.d_2 target = (h7.d_2) this.receiver;
                    if (!source.i(index)) {
                        source.h(index).f();
                    }
                    target.b = false;
                    return false;
                }
                // Builds one InviteBroadcast for each active invite in the store snapshot taken at
                // now, with an InviteExpiryCallback passed to snapshot. The same payload and now
                // go into every broadcast, while version, name and id come from each invite.
                case 6: {
                    byte[] payload = (byte[]) first;
                    long now = ((Number) second).longValue();
                    CircleInviteService service = (CircleInviteService) this.receiver;
                    InviteExpiryCallback onExpired = new InviteExpiryCallback(service, 0);
                    ArrayList invites = service.inviteStore.snapshot(now, onExpired);
                    ArrayList activeInvites = new ArrayList<>();
                    int size = invites.size();
                    int i = 0;
                    while (i < size) {
                        Object item = invites.get(i);
                        i++;
                        if (((CircleInvite) item).active) {
                            activeInvites.add(item);
                        }
                    }
                    ArrayList broadcasts = new ArrayList<>();
                    int activeCount = activeInvites.size();
                    int j = 0;
                    while (j < activeCount) {
                        Object item = activeInvites.get(j);
                        j++;
                        CircleInvite invite = (CircleInvite) item;
                        Object outcome;
                        // A constructor that throws is caught and that invite skipped: with three
                        // invites of which two are active and one of those fails, the returned
                        // list holds one broadcast.
                        try {
                            int version = invite.version;
                            String name = invite.name;
                            String id = invite.id;
                            outcome = new InviteBroadcast(payload, now, version, name, id);
                        } catch (Throwable e) {
                            outcome = ResultUtils.createFailure(e);
                        }
                        if (outcome instanceof Result.Failure) {
                            outcome = null;
                        }
                        InviteBroadcast broadcast = (InviteBroadcast) outcome;
                        if (broadcast != null) {
                            broadcasts.add(broadcast);
                        }
                    }
                    return broadcasts;
                }
                // Cases 7 and 8 run the same update on the receiver's store and differ only in the
                // MessageUpdater argument, 16 versus 15; the update's return value is passed back.
                case 7: {
                    String left = (String) first;
                    String right = (String) second;
                    OutgoingMessageStore store = (OutgoingMessageStore) this.receiver;
                    return store.update(left, right, new MessageUpdater(16));
                }
                case 8: {
                    String left = (String) first;
                    String right = (String) second;
                    OutgoingMessageStore store = (OutgoingMessageStore) this.receiver;
                    return store.update(left, right, new MessageUpdater(15));
                }
                // Accepts a trust message from a sender given as a hex string. A string that fails
                // to decode yields null and the message is refused, as is any decoded id whose
                // length is not exactly 8 bytes.
                case 9: {
                    String hex = (String) first;
                    byte[] message = (byte[]) second;
                    MeshNode node = (MeshNode) this.receiver;
                    boolean accepted = false;
                    Object decoded;
                    try {
                        decoded = HexKt.hexToBytes(hex);
                    } catch (Throwable e) {
                        decoded = ResultUtils.createFailure(e);
                    }
                    byte[] senderId = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                    if (senderId != null && senderId.length == 8) {
                        // The message is tried as a cancellation first; only when that parse
                        // returns null is it tried as an update, and if neither parses the result
                        // stays false. Both acceptance calls receive the current wall-clock time
                        // in milliseconds.
                        TrustCancellation cancellation = TrustCancellations.parse(message);
                        if (cancellation != null) {
                            accepted = node.acceptCancellation(cancellation, senderId, System.currentTimeMillis());
                        } else {
                            TrustUpdate update = TrustUpdates.parse(message);
                            if (update != null) {
                                accepted = node.acceptUpdate(update, senderId, System.currentTimeMillis());
                            }
                        }
                    }
                    return accepted;
                }
                // Cases 10 and 11 hand the peer string and frame to the receiver's deliver and
                // return its result.
                case 10: {
                    String peer = (String) first;
                    byte[] frame = (byte[]) second;
                    return ((LanPeerManager) this.receiver).deliver(peer, frame);
                }
                case 11: {
                    String peer = (String) first;
                    byte[] frame = (byte[]) second;
                    return ((LanPeerManager) this.receiver).deliver(peer, frame);
                }
                case 12: {
                    V0.d_2 modifier = (V0.d_2) first;
                    W0.c_2 scope = (W0.c_2) second;
                    return q1.u_2.f((q1.u_2) this.receiver, modifier, scope);
                }
                // Cases 13 and 16 call s2.a_2.b and cases 14 and 15 call s2.a_2.a on the two
                // strings, with no receiver involved.
                case 13: {
                    String left = (String) first;
                    String right = (String) second;
                    return s2.a_2.b(left, right);
                }
                case 14: {
                    String left = (String) first;
                    String right = (String) second;
                    return s2.a_2.a(left, right);
                }
                case 15: {
                    String left = (String) first;
                    String right = (String) second;
                    return s2.a_2.a(left, right);
                }
                case 16: {
                    String left = (String) first;
                    String right = (String) second;
                    return s2.a_2.b(left, right);
                }
                // Moves source onto target as one atomic step, replacing any existing file; when
                // the file system cannot move atomically Files.move throws
                // AtomicMoveNotSupportedException, which leaves f.
                default: {
                    Path source = (Path) first;
                    Path target = (Path) second;
                    Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                    // Flush the parent directory so the rename is durable.
                    FileChannel channel = FileChannel.open(target.getParent(), StandardOpenOption.READ);
                    try {
                        // If force throws, the channel is closed with that throwable attached and
                        // it is rethrown; otherwise closeFinally with null closes the channel
                        // normally.
                        channel.force(true);
                    } catch (Throwable e) {
                        CloseableUtils.closeFinally(channel, e);
                        throw e;
                    }
                    CloseableUtils.closeFinally(channel, null);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions, such as the IOException that Files.move or FileChannel.open can
            // throw, leave f unwrapped even though f declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as is, and T is
     * inferred as RuntimeException at the call site, which lets f rethrow checked exceptions
     * without declaring them. The return type only lets callers write throw sneakyThrow(...); the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
