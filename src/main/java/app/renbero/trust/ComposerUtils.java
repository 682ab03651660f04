package app.renbero.trust;

import kotlin.jvm.functions.Function2;

/** Compose's Updater and RecomposeScopeImplKt under the name the decompiled code uses; only the members it calls. */
public final class ComposerUtils {
    /**
     * Static members only; never instantiated.
     */
    private ComposerUtils() {}

    /** Updater.set(value, block) */
    public static void set(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        // All six setters forward to the same call with the same argument order, so any of them
        // can stand for another.
        E0.b_2.x(composer, setter, value);
    }

    /** Updater.set(value, block) */
    public static void applyUpdate(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        E0.b_2.x(composer, setter, value);
    }

    /** Updater.set(value, block) */
    public static void setProperty(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        E0.b_2.x(composer, setter, value);
    }

    /** Updater.set(value, block) */
    public static void update(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        E0.b_2.x(composer, setter, value);
    }

    /** Updater.set(value, block) */
    public static void setUpdate(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        E0.b_2.x(composer, setter, value);
    }

    /** Updater.set(value, block) */
    public static void setNodeValue(androidx.compose.runtime.Composer composer, Function2 setter, Object value) {
        E0.b_2.x(composer, setter, value);
    }

    /** updateChangedFlags */
    public static int updateChangedFlags(int flags) {
        // changedFlags, keyOf and compositeKeyHash return exactly what this returns; their names
        // don't change the result.
        return E0.b_2.A(flags);
    }

    /** updateChangedFlags */
    public static int changedFlags(int flags) {
        return E0.b_2.A(flags);
    }

    /** updateChangedFlags */
    public static int keyOf(int flags) {
        return E0.b_2.A(flags);
    }

    /** updateChangedFlags */
    public static int compositeKeyHash(int flags) {
        return E0.b_2.A(flags);
    }

    /** SnapshotStateKt.mutableStateOf with the structural-equality policy */
    public static androidx.compose.runtime.MutableState mutableStateOf(Object value) {
        // With structural equality, writing a value equal by equals() to the current one does not
        // count as a change.
        return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(value, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    }
}
