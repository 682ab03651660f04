/*
 * Performs one fixed change on a single state holder, picked by kind: flipping a Boolean, setting
 * TRUE or FALSE, writing a language tag, incrementing a number, clearing to null or calling
 * AccountScreenKt.setFlag.
 */
package app.renbero.ui;

// Selector: kind
public final class StateToggleAction implements kotlin.jvm.functions.Function0 {

    public final E0.Z_2 state;
    public final int kind;
    
    public StateToggleAction(E0.Z_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke() {
        int i = this.kind;
        E0.Z_2 state = this.state;
        switch (i) {
            // Kinds 0, 16, 17 and 18 and any kind without its own case flip the Boolean, so the
            // state must hold a non-null Boolean or the unboxing throws.
            case 0: {
                state.setValue(!((Boolean)state.getValue()).booleanValue());
                break;
            }
            case 1: {
                state.setValue(Boolean.FALSE);
                break;
            }
            case 2: {
                // Kinds 2 and 3 store the language tags ru-RU and en-US as strings.
                state.setValue("ru-RU");
                break;
            }
            case 3: {
                state.setValue("en-US");
                break;
            }
            case 4: {
                // Requires a Number and stores its int value plus one, so 2 becomes 3, and
                // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
                state.setValue(((Number)state.getValue()).intValue() + 1);
                break;
            }
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: {
                // The seven kinds 5 through 11 share this path and clear the state to null.
                state.setValue(null);
                break;
            }
            case 12: {
                state.setValue(Boolean.TRUE);
                break;
            }
            case 13: {
                state.setValue(Boolean.FALSE);
                break;
            }
            case 14: {
                // Kinds 14 and 15 go through AccountScreenKt.setFlag rather than setValue.
                AccountScreenKt.setFlag(state, true);
                break;
            }
            case 15: {
                AccountScreenKt.setFlag(state, false);
                break;
            }
            case 16: {
                state.setValue(!((Boolean)state.getValue()).booleanValue());
                break;
            }
            case 17: {
                state.setValue(!((Boolean)state.getValue()).booleanValue());
                break;
            }
            case 18: {
                state.setValue(!((Boolean)state.getValue()).booleanValue());
                break;
            }
            default: {
                state.setValue(!((Boolean)state.getValue()).booleanValue());
            }
        }
        return kotlin.Unit.INSTANCE;
    }

}
