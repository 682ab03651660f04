/*
 * Suspension state for L2capConnection.writeLoop, keeping the output stream and iterator across
 * suspensions and re-entering the loop on resume.
 */
package app.ble;

import java.io.OutputStream;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteContinuation extends ContinuationImpl {
    public OutputStream output;
    public V6.b_2 iterator;
    public int label;
    public Object result;
    public final L2capConnection connection;

    public WriteContinuation(L2capConnection connection, ContinuationImpl completion) {
        super(completion);
        this.connection = connection;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label lets writeLoop tell a resumption from a fresh call.
        this.label |= 0x80000000;
        return L2capConnection.writeLoop(this.connection, this);
    }
}
