/*
 * Describes what one device offers for a session: its id, platform, supported protocol range,
 * transports, features and size limits. The constructor stores every field and then checks them in
 * a fixed order, so the first failing rule decides the exception message. Equality, hash and text
 * use all seven fields.
 */
package app.transport.session;

import app.renbero.shared.core.PlatformKind;
import app.renbero.shared.core.ProductFeature;

import runtime.Intrinsics;

import java.util.AbstractSet;

public final class DeviceCapabilities {
    public final String deviceId;
    public final AbstractSet features;
    public final int maxFrameBytes;
    public final long maxFileBytes;
    public final PlatformKind platform;
    public final ProtocolRange protocols;
    public final AbstractSet transports;

    /**
     * deviceId, transports and features go to Intrinsics.checkNotNullParameter first. platform and
     * protocols are not checked here.
     */
    public DeviceCapabilities(String deviceId, PlatformKind platform, ProtocolRange protocols, AbstractSet transports, AbstractSet features, int maxFrameBytes, long maxFileBytes) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(transports, "transports");
        Intrinsics.checkNotNullParameter(features, "features");
        this.deviceId = deviceId;
        this.platform = platform;
        this.protocols = protocols;
        this.transports = transports;
        this.features = features;
        this.maxFrameBytes = maxFrameBytes;
        this.maxFileBytes = maxFileBytes;
        // The id must be 8 to 128 characters long. A length of 7 or 129 goes straight to "invalid
        // device id" at the bottom and skips every other check.
        if (8 <= deviceId.length() && deviceId.length() < 129) {
            if (transports.isEmpty()) {
                throw new IllegalArgumentException("at least one transport is required");
            } else if (features.contains(ProductFeature.TEXT)) {
                // The frame limit runs from 256 to 1048576 bytes inclusive. 256 and 1048576 pass,
                // while 255 or 1048577 throw "invalid max frame size".
                if (256 <= maxFrameBytes && maxFrameBytes < 1048577) {
                    // A file limit of 0 is accepted; only negative values throw.
                    if (maxFileBytes < 0) {
                        throw new IllegalArgumentException("invalid max file size");
                    }
                    return;
                }
                throw new IllegalArgumentException("invalid max frame size");
            } else {
                throw new IllegalArgumentException("text support is mandatory");
            }
        }
        throw new IllegalArgumentException("invalid device id");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceCapabilities)) {
            return false;
        }
        DeviceCapabilities deviceCapabilities = (DeviceCapabilities) obj;
        // platform is compared with ==, protocols with ProtocolRange.equals, and the other fields
        // by value.
        if (Intrinsics.areEqual(this.deviceId, deviceCapabilities.deviceId) && this.platform == deviceCapabilities.platform && this.protocols.equals(deviceCapabilities.protocols) && Intrinsics.areEqual(this.transports, deviceCapabilities.transports) && Intrinsics.areEqual(this.features, deviceCapabilities.features) && this.maxFrameBytes == deviceCapabilities.maxFrameBytes && this.maxFileBytes == deviceCapabilities.maxFileBytes) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The same 31-multiplier fold as the other value types here, over deviceId, platform,
        // protocols, transports, features, maxFrameBytes and maxFileBytes in that order.
        return Long.hashCode(this.maxFileBytes) + (Integer.hashCode(this.maxFrameBytes) + (this.features.hashCode() + ((this.transports.hashCode() + ((this.protocols.hashCode() + ((this.platform.hashCode() + (this.deviceId.hashCode() * 31)) * 31)) * 31)) * 31)) * 31) * 31;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("DeviceCapabilities(deviceId=");
        stringBuilder.append(this.deviceId);
        stringBuilder.append(", platform=");
        stringBuilder.append(this.platform);
        stringBuilder.append(", protocols=");
        stringBuilder.append(this.protocols);
        stringBuilder.append(", transports=");
        stringBuilder.append(this.transports);
        stringBuilder.append(", features=");
        stringBuilder.append(this.features);
        stringBuilder.append(", maxFrameBytes=");
        stringBuilder.append(this.maxFrameBytes);
        stringBuilder.append(", maxFileBytes=");
        stringBuilder.append(this.maxFileBytes);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
