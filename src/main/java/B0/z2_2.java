package B0;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/** material3's MaterialTheme under the name the decompiled code uses; only the members it calls. */
public final class z2_2 {
    private z2_2() {}

    /** MaterialTheme.colorScheme, read as r0_2 */
    public static r0_2 n(Composer composer) {
        // A new r0_2 is built on every call: its colours are packed at this read and do not change
        // after it.
        return new r0_2(MaterialTheme.INSTANCE.getColorScheme(composer, 6));
    }

    /** MaterialTheme.typography, read as j4_2 */
    public static j4_2 p(Composer composer) {
        return new j4_2(MaterialTheme.INSTANCE.getTypography(composer, 6));
    }

    /** Card(modifier, shape, colors, elevation, content), with Card's bits of defaults */
    public static void d(Modifier modifier, Shape shape, CardColors colors, CardElevation elevation, Function3 content, Composer composer,
            int changed, int defaults) {
        // The changed flags are dropped; the bits go on as Card's own places 0 to 4.
        MaterialCalls.card(modifier, shape, colors, elevation, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void k(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content,
            Composer composer, int changed, int defaults) {
        // p3 to p5 are never read, so those parameters keep the button's defaults; kind 1 picks
        // TextButton.
        MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** OutlinedButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void i(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6,
            Function3 content, Composer composer, int changed, int defaults) {
        // p3 to p6 are never read; kind 2 picks OutlinedButton.
        MaterialCalls.button(2, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /**
     * Button(onClick, modifier, enabled, shape, colors, elevation, border, contentPadding, content) (its
     * interaction source at its default), with Button's bits of defaults
     */
    public static void b(Function0 onClick, Modifier modifier, boolean enabled, Shape shape, J_2 colors, Object elevation, Object border,
            m0.O_2 contentPadding, Object content, Composer composer, int changed, int defaults) {
        // The content goes on as a three-argument block only: Kotlin's cast to Function3 takes an M0.f_2
        // (also a Function2) for two arguments.
        Function3 rowContent = (scope, rowComposer, rowChanged) -> ((Function3) content).invoke(scope, rowComposer, rowChanged);
        // A null J_2 reaches filledButton as null and becomes ButtonDefaults.buttonColors(). The
        // elevation and border arguments are never read.
        MaterialCalls.filledButton(onClick, modifier, enabled, shape, colors == null ? null : colors.colors, contentPadding, rowContent, defaults,
                app.renbero.trust.Composer.running(composer), 0);
    }
}
