/*
 * Fetches short-lived TURN relay credentials from a broker endpoint, caches them and lets
 * concurrent callers share one request. acquire first answers from the cache or an active cooldown
 * under the object lock. Otherwise one caller launches a CallFlight, calls the transport outside
 * the lock and completes the flight's future while the others wait on it. A generation counter,
 * raised by each new flight and by cancelPending, decides whether a finished result may still
 * change the cache and cooldown.
 */
package app.call.mailbox;

import kotlin.ranges.RangesKt;

import app.renbero.shared.call.TurnBrokerFailureCode;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TurnBrokerClient {
    /**
     * Cleared when it has no active servers left and on cancel, and overwritten by each current
     * flight's result.
     */
    public TurnCredentials credentials;
    /**
     * Its code is repeated to callers until cooldownUntilMs passes on the monotonic clock.
     */
    public TurnBrokerFailure cooldown;
    public long cooldownUntilMs;
    public CallFlight inFlight;
    /**
     * A flight's result is applied only while this still equals the number the flight was given.
     */
    public long generation;
    public final Function0 clock;
    public final Function1 transport;
    public final Function0 monotonicClock;
    public final URI endpoint;

    public TurnBrokerClient(String endpoint) {
        try {
            CurrentTimeMillisFunction wallClock = CurrentTimeMillisFunction.INSTANCE;
            TurnBrokerHttp brokerTransport = new TurnBrokerHttp();
            ElapsedNanos elapsedClock = new ElapsedNanos(0L);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endpoint, "endpoint");
            this.clock = wallClock;
            this.transport = brokerTransport;
            this.monotonicClock = elapsedClock;
            // Every failure here, including the checked URISyntaxException from a malformed
            // string, leaves through sneakyThrow unwrapped.
            URI uri = new URI(endpoint);
            // Only https://host[:port]/api/turn without user info, query or fragment is accepted.
            if (kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "https")) {
                String host = uri.getHost();
                if (host != null && host.length() != 0 && uri.getUserInfo() == null
                        && kotlin.jvm.internal.Intrinsics.areEqual(uri.getPath(), "/api/turn") && uri.getQuery() == null && uri.getFragment() == null) {
                    // A URI without an explicit port reports -1 and is accepted; an explicit port
                    // must be 1 to 65535.
                    if (uri.getPort() == -1) {
                        this.endpoint = uri;
                        return;
                    }
                    int port = uri.getPort();
                    if (1 <= port && port < 65536) {
                        this.endpoint = uri;
                        return;
                    }
                }
            }
            throw new IllegalArgumentException("invalid TURN broker endpoint");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final TurnAllocationResult acquire(boolean consented, boolean relayPreferred) {
        boolean launch;
        CallFlight flight;
        synchronized (this) {
            // Refusing also runs cancelPending, so callers already waiting on a flight wake with
            // CANCELLED and the cache is emptied.
            if (!consented || !relayPreferred) {
                cancelPending();
                return new TurnAllocationResult(kotlin.collections.CollectionsKt.emptyList(), new TurnBrokerFailure(TurnBrokerFailureCode.CONSENT_REQUIRED, null));
            }
            TurnCredentials current = this.credentials;
            if (current != null) {
                List activeCredentials = TurnCredentials.activeServers(current, ((Number) this.clock.invoke()).longValue());
                if (activeCredentials.isEmpty()) {
                    activeCredentials = null;
                }
                if (activeCredentials != null) {
                    return new TurnAllocationResult(activeCredentials, null);
                }
            }
            this.credentials = null;
            TurnBrokerFailure lockoutError = this.cooldown;
            if (lockoutError != null) {
                // The remaining cooldown is rounded up to whole seconds and clamped to 1–3600:
                // 1500 ms left gives (1500 + 999) / 1000 = 2.
                long remainingMs = this.cooldownUntilMs - ((Number) this.monotonicClock.invoke()).longValue();
                if (remainingMs > 0L) {
                    Integer retryAfter = (int) RangesKt.coerceIn((remainingMs + 999) / 1000, 1L, 3600L);
                    TurnBrokerFailureCode turnBrokerFailureCode = lockoutError.code;
                    return new TurnAllocationResult(kotlin.collections.CollectionsKt.emptyList(), new TurnBrokerFailure(turnBrokerFailureCode, retryAfter));
                }
            }
            this.cooldown = null;
            // Only a caller that finds no flight launches one, with the next generation; later
            // callers share it until it is cleared.
            launch = this.inFlight == null;
            if (launch) {
                this.inFlight = new CallFlight(this.generation += 1L, new CompletableFuture<>());
            }
            flight = this.inFlight;
            kotlin.jvm.internal.Intrinsics.checkNotNull(flight);
        }
        if (launch) {
            CompletableFuture resultHolder = flight.result;
            Function0 wallClock = this.clock;
            BrokerResponse response;
            try {
                // The transport runs outside the lock, so others can join or cancel meanwhile. Any
                // exception becomes NETWORK_UNAVAILABLE with a 3-second retry.
                response = (BrokerResponse) this.transport.invoke(this.endpoint);
            } catch (Exception e) {
                response = new TurnBrokerHttpResultFailed(new TurnBrokerFailure(TurnBrokerFailureCode.NETWORK_UNAVAILABLE, 3));
            }
            Function0 elapsedClock = this.monotonicClock;
            CredentialResolution outcome;
            if (response instanceof TurnBrokerHttpResultFailed) {
                outcome = new CredentialResolution(null, ((TurnBrokerHttpResultFailed) response).failure,
                        ((Number) elapsedClock.invoke()).longValue());
            } else {
                if (!(response instanceof TurnBrokerHttpResultBody)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                TurnCredentials parsed;
                try {
                    // The body is passed to t6.l_2.o in the finally block whether parsing returns
                    // or throws.
                    byte[] body = ((TurnBrokerHttpResultBody) response).body;
                    parsed = CallProtocol.parseTurnCredentials(((Number) wallClock.invoke()).longValue(), body);
                } finally {
                    t6.l_2.o(((TurnBrokerHttpResultBody) response).body);
                }
                Collection activeServers;
                if (parsed != null) {
                    activeServers = TurnCredentials.activeServers(parsed, ((Number) wallClock.invoke()).longValue());
                } else {
                    activeServers = null;
                }
                // A body that fails to parse gives INVALID_RESPONSE. Credentials that parse but
                // have no server with over 30 seconds left give CREDENTIALS_EXPIRED. Both carry a
                // 5-second retry and a completion time from the monotonic clock.
                outcome = activeServers != null && !activeServers.isEmpty()
                        ? new CredentialResolution(parsed, null, ((Number) elapsedClock.invoke()).longValue())
                        : new CredentialResolution(null,
                        new TurnBrokerFailure(parsed == null ? TurnBrokerFailureCode.INVALID_RESPONSE
                        : TurnBrokerFailureCode.CREDENTIALS_EXPIRED, Integer.valueOf(5)),
                        ((Number) elapsedClock.invoke()).longValue());
            }
            // If cancelPending already completed this future with CANCELLED, this call has no
            // effect, since a CompletableFuture keeps its first value.
            resultHolder.complete(outcome);
        }
        CredentialResolution resolution = (CredentialResolution) flight.result.join();
        TurnAllocationResult cancelled;
        synchronized (this) {
            // A changed generation means cancelPending ran or a newer flight started after this
            // one. The result is then dropped and the caller gets CANCELLED.
            if (this.generation == flight.generation) {
                // Every waiter of the flight passes here; the first clears inFlight and each
                // stores the same credentials.
                if (this.inFlight == flight) {
                    this.inFlight = null;
                }
                TurnCredentials resolved = resolution.credentials;
                this.credentials = resolved;
                List servers;
                if (resolved != null) {
                    servers = TurnCredentials.activeServers(resolved, ((Number) this.clock.invoke()).longValue());
                } else {
                    servers = null;
                }
                if (servers == null) {
                    servers = kotlin.collections.CollectionsKt.emptyList();
                }
                if (!servers.isEmpty()) {
                    return new TurnAllocationResult(servers, null);
                }
                TurnBrokerFailure failure = resolution.failure;
                if (failure == null) {
                    failure = new TurnBrokerFailure(TurnBrokerFailureCode.CREDENTIALS_EXPIRED, 5);
                }
                // A failure with a retry time starts a cooldown ending that many seconds, clamped
                // to 1–3600, after completion: retry 5 completed at monotonic 20000 ends at 25000.
                Number retryAfter = failure.retryAfterSeconds;
                if (retryAfter != null) {
                    int seconds = retryAfter.intValue();
                    this.cooldown = failure;
                    long resolvedAt = resolution.completedAtMs;
                    this.cooldownUntilMs = RangesKt.coerceIn(seconds, 1, 3600) * 1000L + resolvedAt;
                }
                return new TurnAllocationResult(kotlin.collections.CollectionsKt.emptyList(), failure);
            }
            cancelled = new TurnAllocationResult(kotlin.collections.CollectionsKt.emptyList(), new TurnBrokerFailure(TurnBrokerFailureCode.CANCELLED, null));
        }
        return cancelled;
    }

    /**
     * The browser link's call: it checks TURN consent itself before and after, so the broker is
     * asked with consent given and relays preferred.
     */
    public final TurnAllocationResult allocate() {
        return acquire(true, true);
    }

    /**
     * Raises generation so results still on their way are dropped, empties the cache, and wakes
     * the current flight's waiters with CANCELLED; the cooldown is left in place.
     */
    public final synchronized void cancelPending() {
        this.generation += 1L;
        this.credentials = null;
        CallFlight activeFlight = this.inFlight;
        if (activeFlight != null) {
            activeFlight.result.complete(new CredentialResolution(null, new TurnBrokerFailure(TurnBrokerFailureCode.CANCELLED, null),
                    ((Number) this.monotonicClock.invoke()).longValue()));
        }
        this.inFlight = null;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
