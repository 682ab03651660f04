package H6;

/** Kotlin's Function0 under the name the decompiled code uses. */
public interface a_2 extends kotlin.jvm.functions.Function0 {
}
