package A1;

import androidx.compose.ui.text.TextStyle;

/** Compose's TextStyle under the name the decompiled code uses; it holds the style. */
public final class N_2 {
    /** the text style */
    public final TextStyle style;

    public N_2(TextStyle style) {
        // Held as given; b4_2 unwraps it again for Text.
        this.style = style;
    }
}
