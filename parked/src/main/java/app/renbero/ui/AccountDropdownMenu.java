/*
 * Builds the content of a dropdown menu for one account entry, run by a composer with a card scope
 * and a change bitmask. When the composer decides to execute, items are emitted in a fixed order:
 * switch only when signed in, delete only when the account is completed and has a media kind,
 * edit, retry and copy only when completed, then open and remove unconditionally. Each item's
 * click action is a FlagResetAction pairing the matching callback with the shared menuState. It is
 * kept in the composer's remembered slot and rebuilt only when that callback changes or the slot
 * is empty.
 */
package app.renbero.ui;

import app.renbero.composable.ComposableIcon;
import app.renbero.layout.CardScope;
import app.renbero.material.DropdownMenuItemHost;
import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Exposed as a three-argument function so a menu host can call it as its content; all fields are
 * set once in the constructor and read on every composition.
 */
public final class AccountDropdownMenu implements Function3 {
    public final boolean signedIn;
    public final Function0 onSwitch;
    public final IncomingTransferSummary account;
    public final Function0 onDelete;
    public final Function0 onEdit;
    public final Function0 onRetry;
    public final Function0 onCopy;
    public final Function0 onOpen;
    public final Function0 onRemove;
    /**
     * Handed to every item action, so all seven FlagResetActions share this one state object.
     */
    public final MutableState menuState;

    public AccountDropdownMenu(boolean signedIn, Function0 onSwitch, IncomingTransferSummary account, Function0 onDelete, Function0 onEdit, Function0 onRetry, Function0 onCopy, Function0 onOpen, Function0 onRemove, MutableState menuState) {
        this.signedIn = signedIn;
        this.onSwitch = onSwitch;
        this.account = account;
        this.onDelete = onDelete;
        this.onEdit = onEdit;
        this.onRetry = onRetry;
        this.onCopy = onCopy;
        this.onOpen = onOpen;
        this.onRemove = onRemove;
        this.menuState = menuState;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        // Generic bridge that casts the first two arguments and unboxes changed from Integer; a
        // caller passing other types gets a ClassCastException.
        return invoke((CardScope) scope, (Composer) composer, ((Integer) changed).intValue());
    }

    public final Unit invoke(CardScope cardScope, Composer composer, int changed) {
        // Throws if the card scope is null, before any group is started.
        Intrinsics.checkNotNullParameter(cardScope, "$this$DropdownMenu");
        // The second argument is false only when changed has bit 0x10 set and bit 0x01 clear:
        // changed = 16 gives 16 & 0x11 = 16, while 17 or 0 give true. When shouldExecute returns
        // false, no items are emitted and the composer skips to the group end.
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            EmptyMarker empty = ComposerCompanion.EMPTY;
            MutableState menuState = this.menuState;
            // Each conditional opens a group on both paths and closes it with the shared endGroup
            // after it; the unmatched branch uses the placeholder key -1866836734, so one group is
            // opened whichever way the condition goes.
            if (this.signedIn) {
                composer.startReplaceableGroup(-1832472180);
                ComposableIcon switchLabel = ComposableSingletons.lambda335;
                Function0 onSwitch = this.onSwitch;
                boolean switchChanged = composer.changed(onSwitch);
                Object switchAction = composer.rememberedValue();
                // The cached action is replaced when the callback differs from the one recorded
                // last time or nothing is stored yet, as on first composition; otherwise the
                // stored FlagResetAction is reused.
                if (switchChanged || switchAction == empty) {
                    switchAction = new FlagResetAction(onSwitch, menuState, 5);
                    composer.updateRememberedValue(switchAction);
                }
                // Every item passes the same trailing arguments 6 and 508 and the same null and
                // false optional values, so only the label and the action differ between items.
                DropdownMenuItemHost.item(switchLabel, (Function0) switchAction, null, false, null, null, composer, 6, 508);
            } else {
                composer.startReplaceableGroup(-1866836734);
            }
            composer.endGroup(false);
            IncomingTransferSummary account = this.account;
            // Both conditions must hold: a completed account with a null mediaKind gets edit,
            // retry and copy but no delete.
            if (account.isCompleted() && account.mediaKind != null) {
                composer.startReplaceableGroup(-1832193366);
                ComposableIcon deleteLabel = ComposableSingletons.lambda336;
                Function0 onDelete = this.onDelete;
                boolean deleteChanged = composer.changed(onDelete);
                Object deleteAction = composer.rememberedValue();
                if (deleteChanged || deleteAction == empty) {
                    deleteAction = new FlagResetAction(onDelete, menuState, 6);
                    composer.updateRememberedValue(deleteAction);
                }
                DropdownMenuItemHost.item(deleteLabel, (Function0) deleteAction, null, false, null, null, composer, 6, 508);
            } else {
                composer.startReplaceableGroup(-1866836734);
            }
            composer.endGroup(false);
            // Edit, retry and copy share one group, so they appear or disappear together.
            if (account.isCompleted()) {
                composer.startReplaceableGroup(-1831929711);
                ComposableIcon editLabel = ComposableSingletons.lambda337;
                Function0 onEdit = this.onEdit;
                boolean editChanged = composer.changed(onEdit);
                Object editAction = composer.rememberedValue();
                if (editChanged || editAction == empty) {
                    editAction = new FlagResetAction(onEdit, menuState, 7);
                    composer.updateRememberedValue(editAction);
                }
                DropdownMenuItemHost.item(editLabel, (Function0) editAction, null, false, null, null, composer, 6, 508);
                ComposableIcon retryLabel = ComposableSingletons.lambda338;
                Function0 onRetry = this.onRetry;
                boolean retryChanged = composer.changed(onRetry);
                Object retryAction = composer.rememberedValue();
                if (retryChanged || retryAction == empty) {
                    retryAction = new FlagResetAction(onRetry, menuState, 8);
                    composer.updateRememberedValue(retryAction);
                }
                DropdownMenuItemHost.item(retryLabel, (Function0) retryAction, null, false, null, null, composer, 6, 508);
                ComposableIcon copyLabel = ComposableSingletons.lambda339;
                Function0 onCopy = this.onCopy;
                boolean copyChanged = composer.changed(onCopy);
                Object copyAction = composer.rememberedValue();
                if (copyChanged || copyAction == empty) {
                    copyAction = new FlagResetAction(onCopy, menuState, 9);
                    composer.updateRememberedValue(copyAction);
                }
                DropdownMenuItemHost.item(copyLabel, (Function0) copyAction, null, false, null, null, composer, 6, 508);
            } else {
                composer.startReplaceableGroup(-1866836734);
            }
            composer.endGroup(false);
            // Open and remove sit outside any conditional group and are emitted on every executed
            // composition.
            ComposableIcon openLabel = ComposableSingletons.lambda340;
            Function0 onOpen = this.onOpen;
            boolean openChanged = composer.changed(onOpen);
            Object openAction = composer.rememberedValue();
            if (openChanged || openAction == empty) {
                openAction = new FlagResetAction(onOpen, menuState, 10);
                composer.updateRememberedValue(openAction);
            }
            DropdownMenuItemHost.item(openLabel, (Function0) openAction, null, false, null, null, composer, 6, 508);
            ComposableIcon removeLabel = ComposableSingletons.lambda341;
            Function0 onRemove = this.onRemove;
            boolean removeChanged = composer.changed(onRemove);
            Object removeAction = composer.rememberedValue();
            if (removeChanged || removeAction == empty) {
                removeAction = new FlagResetAction(onRemove, menuState, 11);
                composer.updateRememberedValue(removeAction);
            }
            DropdownMenuItemHost.item(removeLabel, (Function0) removeAction, null, false, null, null, composer, 6, 508);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
