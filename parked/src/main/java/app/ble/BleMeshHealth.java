/*
 * Pairs the health of the central and peripheral Bluetooth roles; either side may be null.
 * hashCode counts a null side as 0, giving central * 31 + peripheral, and equals uses null-aware
 * comparison for both.
 */
package app.ble;

import kotlin.jvm.internal.Intrinsics;

public final class BleMeshHealth {
    public final BleRoleHealth central;
    public final BleRoleHealth peripheral;

    public BleMeshHealth(BleRoleHealth bleRoleHealth, BleRoleHealth bleRoleHealth2) {
        this.central = bleRoleHealth;
        this.peripheral = bleRoleHealth2;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleMeshHealth)) {
            return false;
        }
        BleMeshHealth bleMeshHealth = (BleMeshHealth) obj;
        return Intrinsics.areEqual((Object) this.central, (Object) bleMeshHealth.central) && Intrinsics.areEqual((Object) this.peripheral, (Object) bleMeshHealth.peripheral);
    }

    public int hashCode() {
        BleRoleHealth bleRoleHealth = this.central;
        int i = 0;
        int hashCode = (bleRoleHealth == null ? 0 : bleRoleHealth.hashCode()) * 31;
        BleRoleHealth bleRoleHealth2 = this.peripheral;
        if (bleRoleHealth2 != null) {
            i = bleRoleHealth2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "BleMeshHealth(central=" + this.central + ", peripheral=" + this.peripheral + ")";
    }
}
