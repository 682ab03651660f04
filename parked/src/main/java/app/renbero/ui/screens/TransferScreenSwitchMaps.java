/*
 * Builds ordinal-to-case lookup tables for three enums: TransferRole, IdentityTransferState and
 * IdentityTransferFailure. Each table is sized to its enum's constant count. Each entry is filled
 * inside its own try block that catches NoSuchFieldError, so an entry whose filling fails stays 0.
 * The public field receives the table built for IdentityTransferFailure.
 */
package app.renbero.ui.screens;

import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.identity.IdentityTransferState;

/** Ordinal lookup tables used by switches over the transfer screen's enums. */
public abstract class TransferScreenSwitchMaps {
    /**
     * Set once, from the last table built in the static block.
     */
    public static final int[] $SwitchMap$app$renbero$ui$screens$TransferRole;

    static {
        // Case numbers start at 1, so a 0 entry means no case is mapped; for example, ordinal 2
        // maps to case 3.
        int[] roleMap = new int[TransferRole.values().length];
        try {
            roleMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransferRole role = TransferRole.UNCHOSEN;
            roleMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransferRole role = TransferRole.UNCHOSEN;
            roleMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // Same pattern for five constants: ordinals 0 to 4 map to cases 1 to 5.
        int[] stateMap = new int[IdentityTransferState.values().length];
        try {
            stateMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferState state = IdentityTransferState.AWAITING_PEER;
            stateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferState state = IdentityTransferState.AWAITING_PEER;
            stateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferState state = IdentityTransferState.AWAITING_PEER;
            stateMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferState state = IdentityTransferState.AWAITING_PEER;
            stateMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        int[] failureMap = new int[IdentityTransferFailure.values().length];
        try {
            failureMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferFailure failure = IdentityTransferFailure.MALFORMED_PAYLOAD;
            failureMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferFailure failure = IdentityTransferFailure.MALFORMED_PAYLOAD;
            failureMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferFailure failure = IdentityTransferFailure.MALFORMED_PAYLOAD;
            failureMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            IdentityTransferFailure failure = IdentityTransferFailure.MALFORMED_PAYLOAD;
            failureMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        // Only failureMap is published; roleMap and stateMap stay local to this block.
        $SwitchMap$app$renbero$ui$screens$TransferRole = failureMap;
    }
}
