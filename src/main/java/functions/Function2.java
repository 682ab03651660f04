package functions;

/** Kotlin's Function2 under the name the decompiled code uses. */
public interface Function2 extends kotlin.jvm.functions.Function2 {
}
