/*
 * Closes a voice recording session and then invokes a callback, so the callback runs only after
 * close returns. The captured integer selects a switch case, but all three cases make the same two
 * calls in the same order.
 */
package app.renbero.ui;

import app.renbero.speech.VoiceRecordingSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SequencedAction implements Function0 {
    /**
     * Any value, including a negative one, reaches a case, and every case behaves the same.
     */
    public final int $capturedValue;
    public final VoiceRecordingSession $initialTrustProbe;
    public final Function0 $callback;

    public SequencedAction(VoiceRecordingSession voiceRecordingSession, Function0 callback, int capturedValue) {
        this.$capturedValue = capturedValue;
        this.$initialTrustProbe = voiceRecordingSession;
        this.$callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.$capturedValue) {
            case 0:
                // If close throws, the callback is not invoked.
                this.$initialTrustProbe.close();
                this.$callback.invoke();
                return Unit.INSTANCE;
            case 1:
                this.$initialTrustProbe.close();
                this.$callback.invoke();
                return Unit.INSTANCE;
            default:
                this.$initialTrustProbe.close();
                this.$callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
