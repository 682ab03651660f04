package P5;

/** The toString step of Kotlin's data classes under the name the decompiled code uses; only the members it calls. */
public final class x0_2 {
    private x0_2() {}

    /** appends the last field's value and the closing text */
    public static String m(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }
}
