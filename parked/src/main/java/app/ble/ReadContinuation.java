/*
 * Suspension state for L2capConnection.readLoop: invokeSuspend stores the resumed value and
 * re-enters the loop with this object.
 */
package app.ble;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final L2capConnection connection;

    public ReadContinuation(L2capConnection connection, ContinuationImpl completion) {
        super(completion);
        this.connection = connection;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label lets readLoop tell a resumption from a fresh call.
        this.label |= 0x80000000;
        return L2capConnection.readLoop(this.connection, this);
    }
}
