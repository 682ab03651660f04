/*
 * Holds the suspension state for VideoCircleProcessor.normalizeVideoCircle, resuming it by calling
 * that method again with this object.
 */
package app.renbero.ui;

import java.io.File;
import java.io.IOException;

public final class RetryContinuation extends continuations.Continuation {
    public media.MediaTask session;
    public File backupFile;
    public File inputFile;
    public File outputFile;
    public final VideoCircleProcessor owner;
    public Object result;
    public int stateBits;

    public RetryContinuation(VideoCircleProcessor videoCircleProcessor, continuations.Continuation continuation) {
        super(continuation);
        this.owner = videoCircleProcessor;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException {
        this.result = obj;
        // Setting the top bit marks this continuation as resumed before normalizeVideoCircle is
        // re-entered with a null first argument.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.normalizeVideoCircle(null, this);
    }
}
