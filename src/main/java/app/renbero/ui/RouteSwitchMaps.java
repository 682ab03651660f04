/*
 * Builds lookup tables that map enum ordinals to 1-based case numbers for switch statements over
 * RouteRungState and TransportKind.
 */
package app.renbero.ui;

import app.renbero.shared.routing.RouteRungState;
import app.renbero.shared.routing.TransportKind;

public abstract class RouteSwitchMaps {
    /**
     * Indexed by ordinal: ordinals 0, 1 and 2 map to cases 1, 2 and 3, and a slot left at 0
     * matches no case.
     */
    public static final int[] $SwitchMap$app$renbero$shared$routing$RouteRungState;

    static {
        int[] rungStateMap = new int[RouteRungState.values().length];
        try {
            rungStateMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            RouteRungState state = RouteRungState.SELECTED;
            rungStateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            RouteRungState state = RouteRungState.SELECTED;
            rungStateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$renbero$shared$routing$RouteRungState = rungStateMap;
        // Transport kinds get case numbers out of ordinal order: ordinals 0, 1, 5, 6, 2, 3 and 4
        // receive cases 1 through 7, so ordinal 5 selects case 3.
        int[] transportKindMap = new int[TransportKind.values().length];
        try {
            transportKindMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[6] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[3] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportKindMap[4] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
