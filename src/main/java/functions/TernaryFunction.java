package functions;

/** Kotlin's Function3 under another name the decompiled code uses. */
public interface TernaryFunction extends kotlin.jvm.functions.Function3 {
}
