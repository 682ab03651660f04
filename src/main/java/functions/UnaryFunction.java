package functions;

/** Kotlin's Function1 under the name the decompiled code uses. */
public interface UnaryFunction extends kotlin.jvm.functions.Function1 {
}
