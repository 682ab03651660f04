/*
 * A click action with two behaviours, selected by kind. Kind 0 treats payload as a ChatListFilter:
 * it stores the filter in filterState and sets transferRole to false. Any other kind treats
 * payload as a RenbeRoApp: it stores a ContactScreenParams in filterState and sets transferRole to
 * TransferRole.SOURCE.
 */
package app.renbero.ui.screens;

import app.renbero.trust.MutableState;

import app.renbero.RenbeRoApp;
import app.renbero.pairing.PairingHandshake;
import app.sorting.ContactScreenParams;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class FilterTransferAction implements Function0 {
    public final int kind;
    public final Object payload;
    public final MutableState filterState;
    public final MutableState transferRole;

    /**
     * The payload must fit the kind, or the cast in invoke throws a ClassCastException.
     */
    public FilterTransferAction(Object payload, MutableState filterState, MutableState transferRole, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.filterState = filterState;
        this.transferRole = transferRole;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    ChatListFilter filter = (ChatListFilter)payload;
                    this.filterState.setValue(filter);
                    this.transferRole.setValue(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
            default:
                {
                    RenbeRoApp app = (RenbeRoApp)payload;
                    PairingHandshake offer = new PairingHandshake();
                    // A new PairingHandshake is created on every click and paired with the
                    // identity's exported root secret.
                    ContactScreenParams roleVal = new ContactScreenParams(offer, app.getIdentity().exportRootSecret());
                    filterState.setValue(roleVal);
                    transferRole.setValue(TransferRole.SOURCE);
                    return Unit.INSTANCE;
                }
        }
    }
}
