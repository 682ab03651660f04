package text;

/** Compose's TextStyle under the name the decompiled code uses; it holds the style. */
public final class TextStyle {
    /** the text style */
    public final androidx.compose.ui.text.TextStyle style;

    public TextStyle(androidx.compose.ui.text.TextStyle style) {
        // The given style is kept as is; this class adds nothing to it.
        this.style = style;
    }
}
