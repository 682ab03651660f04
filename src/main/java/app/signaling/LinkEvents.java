/*
 * Collects the results one WebRTC link reports back: a deferred local description, paired as an
 * SDP type with its text, and a deferred route for the opened data channel. It also keeps the most
 * recently selected route in a plain field. The deferreds let other code wait until each value is
 * completed, while getRoute reads the field without waiting.
 */
package app.signaling;

import app.renbero.online.WebRtcNetworkRoute;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.online.WebRtcSdpType;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public final class LinkEvents {
    public final CompletableDeferred<Pair<WebRtcSdpType, String>> localDescription;

    public final CompletableDeferred<WebRtcNetworkRoute> channelRoute;

    /**
     * Volatile, so a write made on one thread is seen by later reads on another without locking;
     * it stays null until set.
     */
    public volatile WebRtcNetworkRoute selectedRoute;

    public LinkEvents() {
        // Both deferreds are created with no parent job, so neither is cancelled along with a
        // caller's job.
        this.localDescription = CompletableDeferredKt.CompletableDeferred((Job) null);
        this.channelRoute = CompletableDeferredKt.CompletableDeferred((Job) null);
        this.selectedRoute = null;
    }

    /** The route the data channel selected, once known. */
    public final WebRtcNetworkRoute getRoute() {
        return selectedRoute;
    }

    /** The local description this side made, as the generation jobs wait on it. */
    public final CompletableDeferred<Pair<WebRtcSdpType, String>> getLocalResult() {
        return localDescription;
    }

    /** The route the data channel opened on, once the remote side answered. */
    public final CompletableDeferred<WebRtcNetworkRoute> getRemoteResult() {
        return channelRoute;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof LinkEvents)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.localDescription, ((LinkEvents)other).localDescription)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.channelRoute, ((LinkEvents)other).channelRoute)) {
            return false;
        }
        // The deferreds go through Intrinsics.areEqual, and the selected route is compared by
        // identity.
        return this.selectedRoute == ((LinkEvents)other).selectedRoute;
    }

    @Override
    public final int hashCode() {
        int hash = this.localDescription.hashCode() * 0x1F + this.channelRoute.hashCode();
        // Worked through: hash is 31 times the local description's hash plus the channel route's
        // hash. It is then multiplied by 31 again, and the selected route's hash is added unless
        // the route is null, in which case nothing is added.
        return this.selectedRoute == null ? hash * 0x1F : hash * 0x1F + this.selectedRoute.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Events(localDescription=");
        builder.append(this.localDescription);
        builder.append(", channelRoute=");
        builder.append(this.channelRoute);
        builder.append(", selectedRoute=");
        builder.append(this.selectedRoute);
        builder.append(")");
        return builder.toString();
    }
}
