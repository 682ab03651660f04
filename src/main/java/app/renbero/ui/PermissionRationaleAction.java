/*
 * Runs one of three variants selected by kind, and each checks the same two flags in the same
 * order. When $autoForgetPeers is set, it only writes a message to $state. Otherwise, when
 * $canConfirm is false, it writes a different message and calls $onRefresh. Only when the first
 * flag is false and the second is true does it record success. Kind 0 and the default branch set
 * $successState to true directly, while kind 1 goes through PeerScreenKt.setDeleteConfirmOpen. The
 * default branch also uses its own pair of messages.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.trust.MutableState;
import app.renbero.ui.screens.PeerScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionRationaleAction implements Function0 {
    public final int kind;
    public final boolean $autoForgetPeers;
    public final Context $context;
    public final boolean $canConfirm;
    public final Function0 $onRefresh;
    public final MutableState $state;
    public final MutableState $successState;

    public PermissionRationaleAction(boolean autoForgetPeers, Context context, boolean canConfirm, Function0 onRefresh, MutableState state, MutableState successState, int kind) {
        this.kind = kind;
        this.$autoForgetPeers = autoForgetPeers;
        this.$context = context;
        this.$canConfirm = canConfirm;
        this.$onRefresh = onRefresh;
        this.$state = state;
        this.$successState = successState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Order matters: $autoForgetPeers wins even when $canConfirm is true, so success
                // is never recorded while it is set.
                if (this.$autoForgetPeers) {
                    this.$state.setValue(this.$context.getString(2131821173));
                } else if (!this.$canConfirm) {
                    this.$state.setValue(this.$context.getString(2131821174));
                    // The refresh runs after the message is written, and only on this path.
                    this.$onRefresh.invoke();
                } else {
                    this.$successState.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            case 1:
                if (this.$autoForgetPeers) {
                    this.$state.setValue(this.$context.getString(2131821173));
                } else if (!this.$canConfirm) {
                    this.$state.setValue(this.$context.getString(2131821174));
                    this.$onRefresh.invoke();
                } else {
                    // Kind 1 records success through PeerScreenKt.setDeleteConfirmOpen instead of
                    // setting the state directly.
                    PeerScreenKt.setDeleteConfirmOpen(this.$successState, true);
                }
                return Unit.INSTANCE;
            // Any kind other than 0 or 1 lands here.
            default:
                if (this.$autoForgetPeers) {
                    this.$state.setValue(this.$context.getString(2131821852));
                } else if (!this.$canConfirm) {
                    this.$state.setValue(this.$context.getString(2131821856));
                    this.$onRefresh.invoke();
                } else {
                    this.$successState.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
        }
    }
}
