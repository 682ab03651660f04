package coroutines;

/**
 * kotlinx.coroutines' CoroutineScope under the name the decompiled code uses. A real scope is not one
 * of these: where a file casts a scope it is handed, it imports kotlinx's CoroutineScope instead.
 */
public interface CoroutineScope extends kotlinx.coroutines.CoroutineScope {
}
