/*
 * A Runnable that runs one of twelve actions, chosen by kind: cases 0 to 10 plus a default. Each
 * branch casts target and payload to the types that branch expects, so a mismatched pair fails
 * with ClassCastException only when run is called. The actions deliver passkey results and errors,
 * handle BLE sessions, and process WebRTC route and quiet-timer expiry. Others submit work to a
 * SignalEngine, release resources, or handle a reset request.
 */
package app.tasks;

import app.ble.BlePeripheral;
import app.ble.PeripheralSession;

import app.browser.NegotiationEvent;
import app.browser.NegotiationState;
import app.browser.NoAction;
import app.browser.QuietTimerStart;
import app.browser.RouteEvent;
import app.browser.RouteFailed;
import app.browser.RouteState;
import app.browser.RouteStatsCheck;
import app.browser.RouteTimerStart;
import app.browser.RouteUnchanged;

import app.callbacks.CallbackHolder;
import app.callbacks.ResultHolder;

import app.renbero.online.WebRtcNetworkRoute;

import app.renbero.regex.MergeConfig;

import app.negotiation.CreateAnswerContinuation;

import app.passkey.DiscoveryListener;
import app.passkey.PasskeyCredential;
import app.passkey.PasskeyResponse;
import app.passkey.SortOrder;

import app.runtime.ResourceHandle;
import app.runtime.SignalEngine;

import app.session.ConnectionState;
import app.session.ResetPending;
import app.session.ResetRequest;

import app.signaling.PeerSession;
import app.signaling.WebRtcPeerEngine;

import I6.m_2;

import Preconditions.ContinuationRef;

import android.os.SystemClock;

public final class CallbackTask implements Runnable {
    public final Object target;
    public final Object payload;
    /**
     * Chooses the branch in run; it must agree with the classes passed as target and payload.
     */
    public final int kind;

    public CallbackTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((TaskHost) this.target).getCallback().onResult((PasskeyResponse) this.payload);
                return;
            // The payload is a ContinuationRef, and its value, not the wrapper, is reported as the
            // error.
            case 1:
                ((TaskHost) this.target).getCallback().onError(((ContinuationRef) this.payload).value);
                return;
            case 2:
                BlePeripheral peripheral = (BlePeripheral) this.target;
                String publicKey = (String) this.payload;
                PeripheralSession peripheralSession = (PeripheralSession) peripheral.sessions.get(publicKey);
                // A key with no session in the map is ignored; a found session is handed to
                // handleSession together with its key.
                if (peripheralSession != null) {
                    peripheral.handleSession(publicKey, peripheralSession);
                    return;
                }
                return;
            case 3:
                CallbackHolder callbackHolder = (CallbackHolder) this.target;
                SortOrder callback = callbackHolder.callback;
                // A null callback never reaches onResult: after the m_2.i call, throw null raises
                // a NullPointerException.
                if (callback == null) {
                    m_2.i("callback");
                    throw null;
                }
                callback.onResult((PasskeyCredential) this.payload);
                return;
            case 4:
                PeerSession peerSession = (PeerSession) this.target;
                long timerId = ((RouteTimerStart) this.payload).timerId;
                RouteEvent routeEvent;
                synchronized (peerSession.timerLock) {
                    Long scheduledId = peerSession.routeTimerAt;
                    // The timer fields are cleared only when the stored id equals the fired one,
                    // so an older timer that fires late leaves a newer scheduled timer in place.
                    if (scheduledId != null && scheduledId.longValue() == timerId) {
                        peerSession.routeTimer = null;
                        peerSession.routeTimerAt = null;
                    }
                    RouteState operational = peerSession.routeState;
                    MergeConfig pattern = WebRtcPeerEngine.CANDIDATE_TYPE_PATTERN;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // A negative monotonic time throws while the lock is held, and no route event
                    // is handled.
                    if (elapsedRealtime < 0) {
                        operational.getClass();
                        throw new IllegalArgumentException("invalid monotonic time");
                    }
                    // An inactive route, or a timer id that is no longer the route's current one,
                    // yields RouteUnchanged.
                    if (!operational.isActive() || timerId != operational.timerId) {
                        routeEvent = RouteUnchanged.INSTANCE;
                    } else {
                        operational.refresh();
                        // Example: with a deadline of 5000 and an elapsed time of 5200, the route
                        // is marked failed, refreshed again, and RouteFailed is sent. At 4800,
                        // RouteStatsCheck is sent instead.
                        if (elapsedRealtime >= operational.deadline) {
                            routeEvent = RouteFailed.INSTANCE;
                            operational.failed = true;
                            operational.refresh();
                        } else {
                            routeEvent = RouteStatsCheck.INSTANCE;
                        }
                    }
                }
                // The event is handled after the synchronized block ends, so handleRouteEvent runs
                // without holding timerLock.
                peerSession.handleRouteEvent(routeEvent, WebRtcNetworkRoute.UNKNOWN);
                return;
            case 5:
                PeerSession peerSession2 = (PeerSession) this.target;
                long quietTimerId = ((QuietTimerStart) this.payload).timerId;
                NegotiationEvent negotiationEvent;
                synchronized (peerSession2.stateLock) {
                    Long scheduledId2 = peerSession2.quietTimerAt;
                    // Same stale-timer check as the route case, here guarded by stateLock.
                    if (scheduledId2 != null && scheduledId2.longValue() == quietTimerId) {
                        peerSession2.quietTimer = null;
                        peerSession2.quietTimerAt = null;
                    }
                    NegotiationState operational2 = peerSession2.negotiation;
                    MergeConfig pattern2 = WebRtcPeerEngine.CANDIDATE_TYPE_PATTERN;
                    long elapsedRealtime2 = SystemClock.elapsedRealtime();
                    if (elapsedRealtime2 < 0) {
                        operational2.getClass();
                        throw new IllegalArgumentException("invalid monotonic time");
                    }
                    // Any one of closed, busy, a stale timer id, not ready or not armed yields
                    // NoAction. Only when all five checks pass does the negotiation state compute
                    // the event from the current time.
                    if (operational2.closed || operational2.busy || quietTimerId != operational2.timerId || !operational2.ready || !operational2.armed) {
                        negotiationEvent = NoAction.INSTANCE;
                    } else {
                        negotiationEvent = operational2.onTimerElapsed(elapsedRealtime2);
                    }
                }
                // Handled outside stateLock, like the route event above.
                peerSession2.handleNegotiationEvent(negotiationEvent);
                return;
            // Here the target is itself the callback; case 7 instead reads the callback from a
            // ResultHolder and checks it for null.
            case 6:
                ((SortOrder) this.target).onResult((DiscoveryListener) this.payload);
                return;
            case 7:
                ResultHolder resultHolder = (ResultHolder) this.target;
                SortOrder resultCallback = resultHolder.callback;
                if (resultCallback == null) {
                    m_2.i("callback");
                    throw null;
                }
                resultCallback.onResult((DiscoveryListener) this.payload);
                return;
            case 8:
                CreateAnswerContinuation createAnswerContinuation = (CreateAnswerContinuation) this.target;
                // getClass() makes a null continuation fail with a NullPointerException before it
                // is submitted to the engine held in payload.
                createAnswerContinuation.getClass();
                ((SignalEngine) this.payload).submit(createAnswerContinuation);
                return;
            // The target is always released; the payload handle is optional and is released
            // second, only when non-null.
            case 9:
                ((ResourceHandle) this.target).release();
                ResourceHandle resourceHandle = (ResourceHandle) this.payload;
                if (resourceHandle != null) {
                    resourceHandle.release();
                    return;
                }
                return;
            case 10:
                ConnectionState connectionState = (ConnectionState) this.target;
                // Same null check and submit as case 8, with a ConnectionState as the submitted
                // work.
                connectionState.getClass();
                ((SignalEngine) this.payload).submit(connectionState);
                return;
            // Any kind outside 0 to 10 is treated as a reset request, so an unexpected kind ends
            // up here.
            default:
                ((ResetPending) this.target).handle((ResetRequest) this.payload);
                return;
        }
    }
}
