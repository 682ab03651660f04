/*
 * Holds the UUIDs shared by scanning and GATT setup: the app's service, its write and notify
 * characteristics, and the standard Client Characteristic Configuration Descriptor (0x2902) used
 * to switch notifications on. UUID.fromString throws on malformed input, so a bad constant would
 * fail class initialization.
 */
package app.ble;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public abstract class GattUuids {
    public static final UUID cccdUuid;
    public static final UUID notifyCharUuid;
    public static final UUID serviceUuid;
    public static final UUID writeCharUuid;

    static {
        UUID from = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000001");
        Intrinsics.checkNotNullExpressionValue(from, "fromString(...)");
        serviceUuid = from;
        UUID from2 = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000002");
        Intrinsics.checkNotNullExpressionValue(from2, "fromString(...)");
        writeCharUuid = from2;
        UUID from3 = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000003");
        Intrinsics.checkNotNullExpressionValue(from3, "fromString(...)");
        notifyCharUuid = from3;
        UUID from4 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        Intrinsics.checkNotNullExpressionValue(from4, "fromString(...)");
        cccdUuid = from4;
    }
}
