/*
 * Resume frame for LocalSpeechEngine.requestLanguagePack. It holds the resumed result, a label
 * index and slots for a callback and a language tag, and it re-enters that method with itself as
 * the continuation.
 */
package app.renbero.speech;

import functions.OneArgFunction;
import suspension.ContinuationFrame;

public final class ModelDownloadContinuation extends ContinuationFrame {

    public OneArgFunction callback;
    /**
     * Within this class, callback and pendingLanguageTag are only declared and are never read or
     * written.
     */
    public String pendingLanguageTag;
    public Object result;
    public int labelIndex;
    public final LocalSpeechEngine owner;

    public ModelDownloadContinuation(LocalSpeechEngine localSpeechEngine, ContinuationFrame continuation) {
        super(continuation);
        this.owner = localSpeechEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is stored before re-entry, so it is in place when requestLanguagePack
        // runs with this frame.
        this.result = obj;
        // the sign bit marks this frame as being resumed
        this.labelIndex |= Integer.MIN_VALUE;
        return owner.requestLanguagePack(null, null, this);
    }

}
