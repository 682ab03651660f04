/*
 * Holds the saved locals and the resume state of a suspended AccountScreenKt.loadAccountSnapshot
 * call, so that call can be entered again with its result.
 */
package app.renbero.ui;

// Resumes AccountScreenKt.loadAccountSnapshot; the sign bit of label marks a resumed call.
public final class CircleScreenContinuation extends z6.c_2 {

    public E0.Z_2 healthState;
    public E0.Z_2 deliveryState;
    public E0.Z_2 indexState;
    public E0.Z_2 contentState;
    public E0.Z_2 extraState;
    public Object result;
    public int label;

    public CircleScreenContinuation(x6.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object m(Object object) {
        this.result = object;
        // OR-ing in Integer.MIN_VALUE makes label negative but leaves its lower bits intact; for
        // example, label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return AccountScreenKt.loadAccountSnapshot(null, null, null, null, null, null, null, null, null, null, null, null, this);
    }
}
