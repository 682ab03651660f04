package coroutines;

/** Kotlin's Continuation under the name the decompiled code uses. */
public interface Continuation extends kotlin.coroutines.Continuation {
}
