package material;

import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * material3's buttons, card, divider and theme under the names the decompiled code uses (each file gave
 * them other names); only the forms called. A button's kind follows from how many parameters the
 * form kept: seven TextButton, eight OutlinedButton, nine Button.
 */
public final class IconButtonHost {
    private IconButtonHost() {}

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void button(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void Button(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void textButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void TextButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void iconButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void iconButtonSimple(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void IconButtonWithContent(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void RowButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** TextButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void render(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(1, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** OutlinedButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void outlinedButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(2, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** OutlinedButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void secondaryButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(2, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** OutlinedButton(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void IconButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(2, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Button(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void button(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Object p7, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(0, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Button(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void Button(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Object p7, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(0, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Button(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void primaryButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Object p7, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(0, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Button(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void iconButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Object p7, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(0, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Button(onClick, modifier, enabled, content) (the kept parameters between stay at their defaults), with its bits of defaults */
    public static void textButton(Function0 onClick, Modifier modifier, boolean enabled, Object p3, Object p4, Object p5, Object p6, Object p7, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.button(0, onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** IconButton(onClick, modifier, enabled, content) (colors stays at its default), with its bits of defaults */
    public static void iconButton(Function0 onClick, Modifier modifier, boolean enabled, Object colors, Function2 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.iconButton(onClick, modifier, enabled, content, defaults, composer, 0);
    }

    /** Card(modifier, shape, colors, elevation, content), with Card's bits of defaults */
    public static void card(Modifier modifier, Shape shape, CardColors colors, CardElevation elevation, Function3 content, Composer composer,
            int changed, int defaults) {
        B0.MaterialCalls.card(modifier, shape, colors, elevation, content, defaults, composer, 0);
    }

    /** HorizontalDivider(modifier, thickness, color), with its bits of defaults */
    public static void divider(Modifier modifier, float thickness, long color, Composer composer, int changed, int defaults) {
        B0.MaterialCalls.divider(modifier, thickness, color, defaults, composer, 0);
    }

    /** MaterialTheme.colorScheme, read as ColorScheme */
    public static ColorScheme colorScheme(Composer composer) {
        return new ColorScheme(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, 6));
    }

    /** MaterialTheme.typography, read as Typography */
    public static Typography typography(Composer composer) {
        return new Typography(androidx.compose.material3.MaterialTheme.INSTANCE.getTypography(composer, 6));
    }
}
