/*
 * Turns a text-field state into a callback call. The branch fixed at construction picks how the
 * value is read from the state and what happens afterwards.
 */
package app.renbero.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.renbero.regex.StringUtils;
import app.renbero.trust.MutableState;
import app.signaling.BrowserLinkState;

public final class TextFieldAction implements Function0 {
    public final int branch;
    public final Function1 callback;
    public final MutableState textState;

    public TextFieldAction(Function1 callback, MutableState textState, int branch) {
        this.branch = branch;
        this.callback = callback;
        this.textState = textState;
    }

    @Override
    public final Object invoke() {
        // Branch 0 reads the peerHex of a BrowserLinkState, so textState must hold that type
        // there; the other branches expect a String.
        switch (this.branch) {
            case 0:
                this.callback.invoke(((BrowserLinkState) this.textState.getValue()).peerHex);
                return Unit.INSTANCE;
            case 1:
                MutableState mutableState = this.textState;
                // The callback must return a Boolean here. True clears the field to an empty
                // string; false leaves the text as it was.
                if (((Boolean) this.callback.invoke((String) mutableState.getValue())).booleanValue()) {
                    mutableState.setValue("");
                }
                return Unit.INSTANCE;
            case 2:
                // Passes the StringUtils.trim result converted to a String. Only this branch
                // alters the text before handing it on.
                this.callback.invoke(StringUtils.trim((String) this.textState.getValue()).toString());
                return Unit.INSTANCE;
            default:
                // Any other branch number passes the raw text unchanged.
                this.callback.invoke((String) this.textState.getValue());
                return Unit.INSTANCE;
        }
    }
}
