package functions;

/** Kotlin's Function3 (a composable content slot: scope, composer, changed flags) under the name the decompiled code uses. */
public interface ContentFunction3 extends kotlin.jvm.functions.Function3 {
}
