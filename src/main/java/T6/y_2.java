package T6;

/** kotlinx.coroutines' CoroutineScope under the name the decompiled code uses. */
public interface y_2 extends kotlinx.coroutines.CoroutineScope {
}
