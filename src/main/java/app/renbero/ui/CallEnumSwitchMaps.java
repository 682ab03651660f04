/*
 * Builds lookup tables at class load that turn an enum constant's ordinal into a small case
 * number. There is one table each for call states, audio routes, end reasons and TURN broker
 * failure codes. Each table has one slot per enum constant and starts filled with zeros. Case
 * numbers begin at 1, so a slot left at 0 maps to no case. Each entry is set in its own try block,
 * so a NoSuchFieldError raised while resolving a constant skips only that entry.
 */
package app.renbero.ui;

import app.renbero.call.CallAudioRoute;
import app.renbero.shared.call.CallEndReason;
import app.renbero.shared.call.CallState;
import app.renbero.shared.call.TurnBrokerFailureCode;

public abstract class CallEnumSwitchMaps {
    // Holds the CallEndReason table; the other tables are built but not kept.
    public static final int[] $SwitchMap$app$renbero$shared$call$CallState;

    static {
        // Ordinals 0, 3, 7, 1, 2, 4 and 5 receive cases 1 through 7 in that order, and ordinal 6
        // stays 0. CallState needs at least eight constants, because an out-of-range write throws
        // ArrayIndexOutOfBoundsException, which these catch blocks do not handle.
        int[] stateMap = new int[CallState.values().length];
        try {
            stateMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Only reading the constant can raise NoSuchFieldError; its value is never used.
            CallState state = CallState.IDLE;
            stateMap[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallState state = CallState.IDLE;
            stateMap[7] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallState state = CallState.IDLE;
            stateMap[1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallState state = CallState.IDLE;
            stateMap[2] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallState state = CallState.IDLE;
            stateMap[4] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallState state = CallState.IDLE;
            stateMap[5] = 7;
        } catch (NoSuchFieldError e) {
        }
        // Ordinals 1 to 5 map to themselves and ordinal 0 maps to 6, so the last case number
        // belongs to the first constant.
        int[] routeMap = new int[CallAudioRoute.values().length];
        try {
            routeMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // As above, the constant is read only so that a missing field lands in the catch.
            CallAudioRoute route = CallAudioRoute.UNKNOWN;
            routeMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallAudioRoute route = CallAudioRoute.UNKNOWN;
            routeMap[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallAudioRoute route = CallAudioRoute.UNKNOWN;
            routeMap[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallAudioRoute route = CallAudioRoute.UNKNOWN;
            routeMap[5] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallAudioRoute route = CallAudioRoute.UNKNOWN;
            routeMap[0] = 6;
        } catch (NoSuchFieldError e) {
        }
        // All twelve ordinals from 0 to 11 receive i + 1 in order, so CallEndReason must have at
        // least twelve constants for the class to load.
        int[] endReasonMap = new int[CallEndReason.values().length];
        try {
            endReasonMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[10] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            CallEndReason reason = CallEndReason.COMPLETED;
            endReasonMap[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$renbero$shared$call$CallState = endReasonMap;
        // Ordinals 0 to 7 map to cases 1 to 8 in order, so TurnBrokerFailureCode needs at least
        // eight constants.
        int[] turnFailureMap = new int[TurnBrokerFailureCode.values().length];
        try {
            turnFailureMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            TurnBrokerFailureCode code = TurnBrokerFailureCode.CONSENT_REQUIRED;
            turnFailureMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
