/*
 * Builds static lookup tables that turn enum ordinals into dense case labels for switch
 * statements. Each table is sized from values(), so every ordinal has a slot. A slot left at zero
 * has no label and reaches a switch's default branch.
 */
package app.renbero.transfer;

import app.renbero.shared.file.FileAckStatus;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.shared.file.TransferLiveActivity;
import app.renbero.shared.routing.TransportKind;

import filetransfer.FileAckStatusCompanion;

// Ordinal lookup tables for switches over the transfer enums.
public abstract class TransferEnumSwitchMaps {

    /**
     * Indexed by TransportKind ordinal: ordinals 0, 1 and 2 map to labels 1, 2 and 3.
     */
    public static final int[] $SwitchMap$app$renbero$shared$routing$TransportKind;

    static {
        int[] transportMap = new int[TransportKind.values().length];
        // Each entry sits in its own try, so a NoSuchFieldError raised there leaves only that slot
        // at zero while the rest of the table is still filled.
        try {
            transportMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            transportMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // The table is published through the field only after all its entries are set, during
        // class initialization.
        $SwitchMap$app$renbero$shared$routing$TransportKind = transportMap;
        int[] activityMap = new int[TransferLiveActivity.values().length];
        try {
            activityMap[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransferLiveActivity activity = TransferLiveActivity.ACTIVE;
            activityMap[3] = 2;
        } catch (NoSuchFieldError e) {}
        int[] lifecycleMap = new int[TransferLifecycle.values().length];
        try {
            lifecycleMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransferLifecycle lifecycle = TransferLifecycle.PREPARING;
            lifecycleMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransferLifecycle lifecycle = TransferLifecycle.PREPARING;
            lifecycleMap[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TransferLifecycle lifecycle = TransferLifecycle.PREPARING;
            lifecycleMap[8] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TransferLifecycle lifecycle = TransferLifecycle.PREPARING;
            lifecycleMap[3] = 5;
        } catch (NoSuchFieldError e) {}
        int[] ackStatusMap = new int[FileAckStatus.values().length];
        try {
            ackStatusMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FileAckStatusCompanion companion = FileAckStatus.Companion;
            ackStatusMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FileAckStatusCompanion companion = FileAckStatus.Companion;
            ackStatusMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            FileAckStatusCompanion companion = FileAckStatus.Companion;
            ackStatusMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            FileAckStatusCompanion companion = FileAckStatus.Companion;
            ackStatusMap[4] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
