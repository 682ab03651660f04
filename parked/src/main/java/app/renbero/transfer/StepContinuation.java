/*
 * Continuation object for manager.sendMediaUri: m stores the resumed result, sets the sign bit of
 * resumeLabel and calls sendMediaUri again with null arguments, false and itself.
 */
package app.renbero.transfer;

public final class StepContinuation extends z6.c_2 {
    public int resumeLabel;
    public Object result;
    public String fileName;
    public final FileTransferService manager;

    public StepContinuation(FileTransferService manager, z6.c_2 continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return manager.sendMediaUri(null, null, null, null, false, null, this);
    }
}
