package coroutines;

/** kotlinx.coroutines' CancellableContinuation under the name the decompiled code uses. */
public interface CancellableContinuation extends kotlinx.coroutines.CancellableContinuation {
}
