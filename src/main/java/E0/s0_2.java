package E0;

import androidx.compose.runtime.ScopeUpdateScope;
import kotlin.jvm.functions.Function2;

/** Compose's ScopeUpdateScope under the name the decompiled code uses: it sets the restart block as field d. */
public final class s0_2 {
    /** the block a restart of the group runs, given the composer and the changed flags */
    public Function2 d;

    s0_2(ScopeUpdateScope scope) {
        // Registered at once; until d is set, a restart of the group does nothing.
        scope.updateScope((composer, changed) -> {
            if (d != null) {
                // The composer given to the restart is wrapped through o_2.of, the form d takes.
                d.invoke(o_2.of(composer), changed);
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
