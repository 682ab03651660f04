/*
 * Describes one member of a circle: its role, the epoch it joined at, and its device keys, all
 * checked in the constructor. The device list is snapshotted with toList before the checks run.
 * The checks go in this order: joined epoch at least 1, at least one device, at most five devices,
 * then device ids in the order CircleCodec.isSorted accepts. Each failure has its own message.
 */
package app.circle;

import app.renbero.shared.circle.CircleRole;

import collections.CollectionsKt;
import collections.CollectionsKt___CollectionsKt;

import intrinsics.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CircleMember {
    public final CircleId circleId;
    public final CircleRole role;
    public final long joinedEpoch;
    public final List<DeviceKeys> devices;

    public CircleMember(CircleId circleId, CircleRole circleRole, long joinedEpoch, List<DeviceKeys> list) {
        List<DeviceKeys> copy;
        Intrinsics.checkNotNullParameter(circleRole, "role");
        Intrinsics.checkNotNullParameter(list, "devices");
        this.circleId = circleId;
        this.role = circleRole;
        this.joinedEpoch = joinedEpoch;
        copy = CollectionsKt___CollectionsKt.toList(list);
        this.devices = copy;
        if (joinedEpoch >= 1) {
            if (!this.devices.isEmpty()) {
                if (this.devices.size() <= 5) {
                    // Only the device id bytes take part in the order check, so six devices fail
                    // on the count before their order is looked at.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.devices, 10));
                    Iterator<DeviceKeys> it = this.devices.iterator();
                    while (it.hasNext()) {
                        arrayList.add(it.next().deviceId.getBytes());
                    }
                    if (!CircleCodec.isSorted(arrayList)) {
                        throw new IllegalArgumentException("devices must be canonical");
                    }
                    return;
                }
                throw new IllegalArgumentException("too many member devices");
            }
            throw new IllegalArgumentException("circle member must have a device");
        }
        throw new IllegalArgumentException("invalid joined epoch");
    }
}
