package functions;

/**
 * Kotlin's Function0 under the name the decompiled code uses; also an H6.a_2 (the same type under
 * the other name), so code that casts to that name accepts it.
 */
public interface Function0 extends H6.a_2 {
}
