/*
 * Holds one final AnswerTimeoutContinuation value, and toString prints it as "[Result: <Value:
 * ...>]".
 */
package app.camera;

public final class Result {
    public final AnswerTimeoutContinuation value;
    public Result(AnswerTimeoutContinuation answerTimeoutContinuation) {
        this.value = answerTimeoutContinuation;
    }
    @Override
    public final String toString() {
        return "[Result: <" + ("Value: " + this.value) + ">]";
    }
}
