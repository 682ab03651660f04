package app.renbero.functional;

/** Kotlin's Function1 under the name the decompiled code uses. */
public interface Function1 extends kotlin.jvm.functions.Function1 {
}
