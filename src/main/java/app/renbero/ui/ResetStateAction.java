package app.renbero.ui;

import app.renbero.ui.screens.PeerScreenKt;

import java.util.List;

/**
 * Action that sets state to a fixed value picked by kind. Most kinds set false. Unknown kinds also
 * set false.
 */
public final class ResetStateAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final E0.Z_2 state;

    public ResetStateAction(E0.Z_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 1:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 2:
                {
                    E0.Z_2 state = this.state;
                    // Replaces the state with a new list built from the current list and an empty
                    // string.
                    state.setValue(t6.m_2.P((List) state.getValue(), ""));
                    return kotlin.Unit.INSTANCE;
                }
            case 3:
                {
                    // Boxed as a Long so the state keeps holding Long values. An int literal would
                    // store an Integer instead.
                    Long value = 0L;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 4:
                {
                    // 86400000 ms is 24 hours (24*60*60*1000).
                    Long value = 86400000L;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 5:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 6:
                {
                    Boolean value = Boolean.TRUE;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 7:
                {
                    Boolean value = Boolean.TRUE;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 8:
                // Kinds 8, 11, 12, 13, 17 and 23 go through PeerScreenKt setters instead of
                // writing the value directly.
                PeerScreenKt.setPanelVisible(this.state, false);
                return kotlin.Unit.INSTANCE;
            case 9:
                {
                    Boolean value = Boolean.FALSE;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 10:
                {
                    Boolean value = Boolean.TRUE;
                    this.state.setValue(value);
                    return kotlin.Unit.INSTANCE;
                }
            case 11:
                PeerScreenKt.setMenuVisible(this.state, true);
                return kotlin.Unit.INSTANCE;
            case 12:
                PeerScreenKt.setMenuVisible(this.state, false);
                return kotlin.Unit.INSTANCE;
            case 13:
                PeerScreenKt.setPanelVisible(this.state, true);
                return kotlin.Unit.INSTANCE;
            case 14:
                {
                    // Clears to the shared empty set rather than null, so readers can always treat
                    // the value as a set.
                    java.util.Set emptySet = kotlin.collections.SetsKt.emptySet();
                    this.state.setValue(emptySet);
                    return kotlin.Unit.INSTANCE;
                }
            case 15:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 16:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 17:
                PeerScreenKt.setSheetVisible(this.state, false);
                return kotlin.Unit.INSTANCE;
            case 18:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 19:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 20:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 21:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 22:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 23:
                PeerScreenKt.setDialogVisible(this.state, false);
                return kotlin.Unit.INSTANCE;
            case 24:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 25:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 26:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            case 27:
                // Kind 27 is the only one that stores null.
                this.state.setValue(null);
                return kotlin.Unit.INSTANCE;
            case 28:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            default:
                this.state.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
        }
    }
}
