package functions;

/** Kotlin's Function0 under the name the decompiled code uses. */
public interface NullaryFunction extends kotlin.jvm.functions.Function0 {
}
