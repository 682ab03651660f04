/*
 * Agrees a session between two devices by intersecting their capabilities. It returns a
 * RejectedResponse for the first check that fails, in the order protocol range, transports,
 * features; otherwise it returns an AcceptedResponse carrying the agreed limits.
 */
package app.galrabex;

import app.renbero.shared.core.ProductFeature;
import app.renbero.shared.core.RejectionReason;
import windowing.ListUtils;
import app.lang.Intrinsics;
import app.transport.session.AcceptedResponse;
import app.transport.session.DeviceCapabilities;
import app.transport.session.HandshakeResult;
import app.transport.session.RejectedResponse;

import java.util.Set;

public abstract class SessionNegotiator {
    public static HandshakeResult negotiate(DeviceCapabilities local, DeviceCapabilities remote, Set requiredFeatures) {
        Intrinsics.checkNotNullParameter(remote, "remote");
        // Overlap of the two protocol ranges. For example, local 2..5 and remote 4..7 give 4..5,
        // and the accepted session uses the highest shared version, 5.
        int minimum = Math.max(local.protocols.minimum, remote.protocols.minimum);
        int maximum = Math.min(local.protocols.maximum, remote.protocols.maximum);
        if (minimum > maximum) {
            return new RejectedResponse(RejectionReason.NO_COMMON_PROTOCOL);
        }
        Set transports = ListUtils.intersect(local.transports, remote.transports);
        if (transports.isEmpty()) {
            return new RejectedResponse(RejectionReason.NO_COMMON_TRANSPORT);
        }
        Set features = ListUtils.intersect(local.features, remote.features);
        // An empty requiredFeatures set always passes this check.
        if (!features.containsAll(requiredFeatures)) {
            return new RejectedResponse(RejectionReason.REQUIRED_FEATURE_MISSING);
        }
        // The file limit is 0 unless both sides list UNIVERSAL_FILES; the frame limit is always
        // the smaller of the two.
        long maxFileBytes = features.contains(ProductFeature.UNIVERSAL_FILES) ? Math.min(local.maxFileBytes, remote.maxFileBytes) : 0L;
        return new AcceptedResponse(maximum, transports, features, Math.min(local.maxFrameBytes, remote.maxFrameBytes), maxFileBytes);
    }
}
