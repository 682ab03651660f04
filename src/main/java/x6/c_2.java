package x6;

/** Kotlin's Continuation under the name the decompiled code uses. */
public interface c_2 extends kotlin.coroutines.Continuation<Object> {
}
