package app.renbero.internal;

import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

/**
 * Compose's rememberScrollState and verticalScroll under the name the decompiled code uses (the
 * parked internal/ScrollStateUtils is a decompiled copy of them, written against another Compose's
 * internals); only the members it calls, each handing on to androidx.compose.foundation.
 */
public final class ScrollStateUtils {
    private ScrollStateUtils() {}

    /** rememberScrollState(0), on the running composer (it remembers) */
    public static ScrollState rememberScrollState(Composer composer) {
        return ScrollKt.rememberScrollState(0, app.renbero.trust.Composer.running(composer), 0, 0);
    }

    /** verticalScroll(state): enabled, the default fling, not reversed */
    public static Modifier scrollModifier(Modifier modifier, ScrollState state) {
        return ScrollKt.verticalScroll(modifier, state, true, null, false);
    }
}
