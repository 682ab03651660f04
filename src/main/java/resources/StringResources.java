package resources;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/** Compose's stringResource under the names the decompiled code uses (each file gave it another); only the forms called. */
public final class StringResources {
    private StringResources() {}

    /** stringResource(id) */
    public static String stringResource(int id, Composer composer) {
        // The 0 passes no changed flags for this call.
        return StringResources_androidKt.stringResource(id, composer, 0);
    }

    /** stringResource(id) */
    public static String get(int id, Composer composer) {
        return stringResource(id, composer);
    }

    /** stringResource(id) */
    public static String getString(int id, Composer composer) {
        return stringResource(id, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String format(int id, Object[] formatArgs, Composer composer) {
        // formatArgs fill the resource's placeholders in order; with too few, formatting throws.
        return StringResources_androidKt.stringResource(id, formatArgs, composer, 0);
    }

    /** stringResource(id, formatArgs) */
    public static String formattedStringResource(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String getFormattedString(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id) in a replace group of its own: startReplaceGroup(key), the string, then end(isNode) */
    public static String groupedString(Composer composer, int key, int id, Composer sameComposer, boolean isNode) {
        // The string is read through sameComposer, between the start and end calls made on
        // composer.
        composer.startReplaceGroup(key);
        String text = stringResource(id, sameComposer);
        if (isNode) {
            composer.endNode();
        } else {
            composer.endReplaceGroup();
        }
        return text;
    }
}
