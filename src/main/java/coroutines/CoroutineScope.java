package coroutines;

/** kotlinx.coroutines' CoroutineScope under the name the decompiled code uses. */
public interface CoroutineScope extends kotlinx.coroutines.CoroutineScope {
}
