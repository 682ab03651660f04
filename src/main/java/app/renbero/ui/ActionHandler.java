/*
 * Holds the click and dismiss handlers for several screens in one Function0, where action picks
 * the handler and two state holders are read or written. Most handlers only change state: they
 * clear or set a value, hide a sheet or collapse a menu. Handlers 17 and 18 also delete the
 * temporary files of pending attachments before clearing the list.
 */
package app.renbero.ui;

import app.renbero.ui.screens.PeerScreenKt;

import kotlin.collections.EmptyList;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.renbero.trust.MutableState;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class ActionHandler implements Function0 {

    /**
     * Selects the handler; 0 to 20 have cases, and every other value runs the default.
     */
    public final int action;

    /**
     * Its role depends on action: a gate for readEnabled in the early cases, a sheet or menu flag,
     * a Boolean, or the attachment list.
     */
    public final MutableState firstState;

    /**
     * Usually the value that the handler clears or sets as its result.
     */
    public final MutableState secondState;

    public ActionHandler(MutableState mutableState, MutableState mutableState2, int i) {
        this.action = i;
        this.firstState = mutableState;
        this.secondState = mutableState2;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        MutableState mutableState = this.firstState;
        MutableState mutableState2 = this.secondState;
        // Each case is a separate click handler that shares this class.
        switch (i) {
            case 0:
                // Cases 0 to 7 act only when readEnabled reports false for first; otherwise the
                // click does nothing.
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 1:
                // This case writes false instead of clearing to null, and case 6 writes true.
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    Boolean bool = Boolean.FALSE;
                    mutableState2.setValue(bool);
                }
                return Unit.INSTANCE;
            case 2:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 3:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 4:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 5:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 6:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    Boolean bool = Boolean.TRUE;
                    mutableState2.setValue(bool);
                }
                return Unit.INSTANCE;
            case 7:
                if (!AccountScreenKt.readEnabled(mutableState)) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 8:
                // Resets first to null and second to an empty string, with no condition.
                mutableState.setValue(null);
                mutableState2.setValue("");
                return Unit.INSTANCE;
            case 9: {
                // Cases 9 through 14 do the same thing: hide the sheet held by first, then set
                // second to true.
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 10: {
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 11: {
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 12: {
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 13: {
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 14: {
                PeerScreenKt.setSheetVisible(mutableState, false);
                Boolean bool = Boolean.TRUE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 15: {
                Boolean bool = Boolean.TRUE;
                // Sets first to true and collapses the menu in second; case 16 instead opens the
                // menu held in first.
                mutableState.setValue(bool);
                PeerScreenKt.setExpanded(mutableState2, false);
                return Unit.INSTANCE;
            }
            case 16:
                PeerScreenKt.setMenuOpen(mutableState, true);
                PeerScreenKt.setExpanded(mutableState2, false);
                return Unit.INSTANCE;
            case 17: {
                // first must hold a list of pending attachments, and each non-null temporary file
                // is deleted without checking the result. The list is then replaced by the empty
                // list either way, and for an empty list only the two state writes happen.
                List<PendingChatAttachment> attachments = (List) mutableState.getValue();
                Iterator<PendingChatAttachment> it = attachments.iterator();
                while (it.hasNext()) {
                    File file = it.next().temporaryFile;
                    if (file != null) {
                        file.delete();
                    }
                }
                mutableState.setValue(EmptyList.INSTANCE);
                Boolean bool = Boolean.FALSE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 18: {
                // Identical to case 17: delete the temporary files, empty the list and set second
                // to false.
                List<PendingChatAttachment> attachments = (List) mutableState.getValue();
                Iterator<PendingChatAttachment> it = attachments.iterator();
                while (it.hasNext()) {
                    File file = it.next().temporaryFile;
                    if (file != null) {
                        file.delete();
                    }
                }
                mutableState.setValue(EmptyList.INSTANCE);
                Boolean bool = Boolean.FALSE;
                mutableState2.setValue(bool);
                return Unit.INSTANCE;
            }
            case 19:
                // first must hold a Boolean, and second is cleared only while it is false.
                if (!((Boolean) mutableState.getValue()).booleanValue()) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
            case 20: {
                // Turns first off and second on, in that order.
                Boolean bool = Boolean.FALSE;
                mutableState.setValue(bool);
                Boolean bool2 = Boolean.TRUE;
                mutableState2.setValue(bool2);
                return Unit.INSTANCE;
            }
            default:
                // Any other action, for example 21, behaves like case 19.
                if (!((Boolean) mutableState.getValue()).booleanValue()) {
                    mutableState2.setValue(null);
                }
                return Unit.INSTANCE;
        }
    }
}
