package app.renbero.internal;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/**
 * Compose's stringResource under the names the decompiled screens use (each file gave it another
 * name); only the forms called, each handing on to androidx.compose.ui.res.
 */
public final class StringResources {
    private StringResources() {}

    /** stringResource(id) */
    public static String stringResource(int id, Composer composer) {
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

    /** stringResource(id) */
    public static String string(int id, Composer composer) {
        return stringResource(id, composer);
    }

    /** stringResource(id) */
    public static String text(int id, Composer composer) {
        return stringResource(id, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String format(int id, Object[] formatArgs, Composer composer) {
        return StringResources_androidKt.stringResource(id, formatArgs, composer, 0);
    }

    /** stringResource(id, formatArgs) */
    public static String formatString(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String formatted(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String formattedString(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String formattedStringResource(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** stringResource(id, formatArgs) */
    public static String getFormattedString(int id, Object[] formatArgs, Composer composer) {
        return format(id, formatArgs, composer);
    }

    /** startReplaceGroup(key); stringResource(id); then the group's end (a node's end where isNode). */
    public static String groupedString(Composer group, int key, int id, Composer composer, boolean isNode) {
        group.startReplaceGroup(key);
        String value = stringResource(id, composer);
        if (isNode) {
            group.endNode();
        } else {
            group.endReplaceGroup();
        }
        return value;
    }
}
