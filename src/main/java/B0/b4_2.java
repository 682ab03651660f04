package B0;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextDecoration;

/** material3's TextKt under the name the decompiled code uses; only the members it calls. */
public final class b4_2 {
    private b4_2() {}

    /**
     * Text(text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, textDecoration,
     * lineHeight, overflow, softWrap, maxLines, minLines, style), with Text's bits of defaults
     */
    public static void b(String text, Modifier modifier, long color, long fontSize, FontWeight fontWeight, FontFamily fontFamily,
            long letterSpacing, TextDecoration textDecoration, long lineHeight, int overflow, boolean softWrap, int maxLines,
            int minLines, A1.N_2 style, Composer composer, int changed, int changed1, int defaults) {
        // A null style wrapper becomes a null TextStyle, which text turns into
        // LocalTextStyle.current. Both of the caller's changed ints are dropped, and 0 is passed
        // for each.
        MaterialCalls.text(text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, textDecoration, lineHeight,
                overflow, softWrap, maxLines, minLines, style == null ? null : style.style, defaults, composer, 0, 0);
    }
}
