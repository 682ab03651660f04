package functions;

/** Kotlin's Function2 under another name the decompiled code uses; apply is invoke. */
public interface Block2 extends kotlin.jvm.functions.Function2 {
    Object apply(Object p1, Object p2);

    @Override
    default Object invoke(Object p1, Object p2) {
        return apply(p1, p2);
    }
}
