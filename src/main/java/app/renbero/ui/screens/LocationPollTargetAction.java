/*
 * A no-argument callback that selects one of three attachment actions by kind. Kinds 0 and 1 set
 * the first state to false through PeerScreenKt.setDeleteConfirmOpen. They then write LOCATION or
 * POLL into the second state. Any other kind instead puts new ChatScreenParams into the first
 * state and TransferRole.TARGET into the second.
 */
package app.renbero.ui.screens;

import app.renbero.trust.MutableState;

import app.renbero.pairing.PairingHandshake;
import app.sorting.ChatScreenParams;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class LocationPollTargetAction implements Function0 {
    // 0 selects location, 1 selects poll, any other value picks the transfer target.
    public final int kind;
    public final MutableState $cameraFile$delegate;
    public final MutableState $pendingDmAttachmentPresentation$delegate;

    /**
     * kind is passed last. The two states are shared by reference, so writes here are visible
     * wherever else those states are read.
     */
    public LocationPollTargetAction(MutableState mutableState, MutableState mutableState2, int i) {
        this.kind = i;
        this.$cameraFile$delegate = mutableState;
        this.$pendingDmAttachmentPresentation$delegate = mutableState2;
    }

    @Override
    public final Object invoke() {
        MutableState cameraFile;
        MutableState pendingDmAttachmentPresentation;
        switch (this.kind) {
            case 0:
                cameraFile = this.$cameraFile$delegate;
                // Kinds 0 and 1 differ only in the presentation value they store.
                PeerScreenKt.setDeleteConfirmOpen(cameraFile, false);
                pendingDmAttachmentPresentation = this.$pendingDmAttachmentPresentation$delegate;
                pendingDmAttachmentPresentation.setValue(PendingDmAttachmentPresentation.LOCATION);
                return Unit.INSTANCE;
            case 1:
                cameraFile = this.$cameraFile$delegate;
                PeerScreenKt.setDeleteConfirmOpen(cameraFile, false);
                pendingDmAttachmentPresentation = this.$pendingDmAttachmentPresentation$delegate;
                pendingDmAttachmentPresentation.setValue(PendingDmAttachmentPresentation.POLL);
                return Unit.INSTANCE;
            default:
                cameraFile = this.$cameraFile$delegate;
                // This branch skips setDeleteConfirmOpen and writes directly to the first state.
                // It also stores a TransferRole rather than a PendingDmAttachmentPresentation, so
                // the raw second state can hold values of either type.
                cameraFile.setValue(new ChatScreenParams(new PairingHandshake()));
                pendingDmAttachmentPresentation = this.$pendingDmAttachmentPresentation$delegate;
                pendingDmAttachmentPresentation.setValue(TransferRole.TARGET);
                return Unit.INSTANCE;
        }
    }
}
