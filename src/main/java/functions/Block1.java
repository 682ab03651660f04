package functions;

/** Kotlin's Function1 under another name the decompiled code uses; apply is invoke. */
public interface Block1 extends kotlin.jvm.functions.Function1 {
    Object apply(Object p1);

    @Override
    default Object invoke(Object p1) {
        return apply(p1);
    }
}
