package H6;

/** Kotlin's Function1 under the name the decompiled code uses; c is invoke. */
public interface c_2 extends kotlin.jvm.functions.Function1 {
    Object c(Object value);

    @Override
    default Object invoke(Object value) {
        return c(value);
    }
}
