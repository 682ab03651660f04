package functions;

/** Kotlin's Function0 under another name the decompiled code uses. */
public interface Block0 extends kotlin.jvm.functions.Function0 {
}
