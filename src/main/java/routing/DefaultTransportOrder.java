/*
 * Exposes one shared list of seven transport kinds in a fixed order, starting with LOCAL_LAN and
 * ending with ENCRYPTED_MAILBOX.
 */
package routing;

import kotlin.collections.CollectionsKt;

import app.renbero.shared.routing.TransportKind;

import java.util.List;

public abstract class DefaultTransportOrder {
    /**
     * Kotlin's listOf builds this list from the array, keeping the element order shown.
     */
    public static final List defaultOrder = CollectionsKt.listOf(new TransportKind[]{
            TransportKind.LOCAL_LAN,
            TransportKind.P2P_WIFI,
            TransportKind.BLE,
            TransportKind.COURIER,
            TransportKind.WEBRTC_DIRECT,
            TransportKind.TURN_RELAY,
            TransportKind.ENCRYPTED_MAILBOX
    });
}
