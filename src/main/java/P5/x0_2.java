package P5;

/**
 * The toString step of Kotlin's data classes, and Compose's stringResource read inside its own replace group,
 * under the name the decompiled code uses; only the members it calls.
 */
public final class x0_2 {
    private x0_2() {}

    /** appends the last field's value and the closing text */
    public static String m(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** startReplaceGroup(key); stringResource(id); end(isNode): a string read in its own group */
    public static String i(androidx.compose.runtime.Composer composer, int key, int id, E0.o_2 groupComposer, boolean isNode) {
        composer.startReplaceGroup(key);
        String text = j8_2.a(id, composer);
        groupComposer.end(isNode);
        return text;
    }
}
