package functions;

/** Kotlin's Function3 under the name the decompiled code uses. */
public interface Function3 extends kotlin.jvm.functions.Function3 {
}
