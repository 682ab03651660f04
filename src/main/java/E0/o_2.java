package E0;

import androidx.compose.runtime.ScopeUpdateScope;

/**
 * Compose's Composer under the name the decompiled code uses: app.renbero.trust.Composer (the same
 * composer under the other name) with the members only this name calls. Every composer the
 * decompiled code is handed is one of these.
 */
public final class o_2 extends runtime.UiComposer {
    private o_2(androidx.compose.runtime.Composer composer) {
        super(composer);
    }

    /** the composer of the running composition, as the decompiled code takes it */
    public static o_2 of(androidx.compose.runtime.Composer composer) {
        if (composer instanceof o_2) {
            // An existing wrapper is returned as it is, so wrappers never nest.
            return (o_2) composer;
        }
        // An app.renbero.trust.Composer is unwrapped to its inner composer first, for the same
        // reason.
        return new o_2(composer instanceof app.renbero.trust.Composer ? ((app.renbero.trust.Composer) composer).composer : composer);
    }

    /** startRestartGroup */
    public o_2 Y(int key) {
        startRestartGroup(key);
        // Returns this so the start can be chained with the calls that follow.
        return this;
    }

    /** endRestartGroup: null when nothing can restart the group */
    public s0_2 u() {
        ScopeUpdateScope scope = endRestartGroup();
        // Callers must check for null before setting d.
        return scope == null ? null : new s0_2(scope);
    }

    /** changed(long) */
    public boolean f(long value) {
        return changed(value);
    }

    /** changed(boolean) */
    public boolean h(boolean value) {
        return changed(value);
    }
}
