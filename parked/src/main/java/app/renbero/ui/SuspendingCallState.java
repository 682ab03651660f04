/*
 * Holds the result and label of a suspended readUriContent call; m stores the result, sets the
 * label's top bit and calls readUriContent again with this state.
 */
package app.renbero.ui;

public final class SuspendingCallState extends z6.c_2 {
    public Object result;
    public int label;

    public SuspendingCallState(x6.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AccountScreenKt.readUriContent(null, null, this);
    }
}
