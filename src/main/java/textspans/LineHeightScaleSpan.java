/*
 * Line height span that resizes each line to the rounded-up target height while keeping the font's
 * proportion between ascent and descent.
 */
package textspans;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class LineHeightScaleSpan implements LineHeightSpan {
    public final float lineHeight;

    public LineHeightScaleSpan(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override // android.text.style.LineHeightSpan
    public final void chooseHeight(CharSequence text, int start, int end, int spanStartV, int currentLineHeight, Paint.FontMetricsInt fontMetricsInt) {
        int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        // Non-positive font heights are left alone, which also keeps the ratio below defined.
        if (fontHeight <= 0) {
            return;
        }
        int targetHeight = (int) ((float) Math.ceil(this.lineHeight));
        // Ascent -16 and descent 4 give a font height of 20. A target of 30 gives ratio 1.5,
        // descent ceil(6) = 6 and ascent 6 - 30 = -24, so the line is exactly 30 tall.
        float ratio = (targetHeight * 1.0f) / fontHeight;
        int scaledDescent = (int) Math.ceil((double) fontMetricsInt.descent * ratio);
        fontMetricsInt.descent = scaledDescent;
        fontMetricsInt.ascent = scaledDescent - targetHeight;
    }
}
