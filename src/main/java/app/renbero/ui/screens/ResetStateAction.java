/*
 * Resets the screen's selection and view states to their defaults in one click action, then
 * increments a counter. Both selections go to null, the transfer role goes to UNCHOSEN, and the
 * three visibility flags go to false.
 */
package app.renbero.ui.screens;

import app.renbero.trust.MutableState;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class ResetStateAction implements Function0 {
    public final MutableState selectedContact;
    public final MutableState selectedChat;
    public final MutableState transferRole;
    public final MutableState showArchived;
    public final MutableState showMuted;
    public final MutableState showBlocked;
    public final MutableState resetCount;

    public ResetStateAction(
        MutableState selectedContact,
        MutableState selectedChat,
        MutableState transferRole,
        MutableState showArchived,
        MutableState showMuted,
        MutableState showBlocked,
        MutableState resetCount
    ) {
        this.selectedContact = selectedContact;
        this.selectedChat = selectedChat;
        this.transferRole = transferRole;
        this.showArchived = showArchived;
        this.showMuted = showMuted;
        this.showBlocked = showBlocked;
        this.resetCount = resetCount;
    }

    @Override
    public final Object invoke() {
        this.selectedContact.setValue(null);
        this.selectedChat.setValue(null);
        this.transferRole.setValue(TransferRole.UNCHOSEN);
        this.showArchived.setValue(Boolean.FALSE);
        this.showMuted.setValue(Boolean.FALSE);
        this.showBlocked.setValue(Boolean.FALSE);
        // The counter is read with readInt and written back one higher, for example 3 becomes 4.
        // Readers of resetCount therefore see a new value on every call, even when the other
        // states were already at their defaults.
        this.resetCount.setValue(TransferScreenKt.readInt(this.resetCount) + 1);
        return Unit.INSTANCE;
    }
}
