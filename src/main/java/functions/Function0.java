package functions;

/** Kotlin's Function0 under the name the decompiled code uses. */
public interface Function0 extends kotlin.jvm.functions.Function0 {
}
