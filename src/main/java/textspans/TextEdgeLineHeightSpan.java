/*
 * Line height span that sets each line's height to ceil(lineHeightPx) and splits the extra space
 * above and below the text by topRatio. It can keep the font's own ascent on the first line and
 * the font's own descent on the last line. The values are worked out once, from the font metrics
 * of the first call that reaches the calculation, and reused for later lines. The first and last
 * lines use the cached edge values, while other lines use the full-height pair. ascentDelta and
 * descentDelta record how far the first line's top and the last line's bottom lie beyond the
 * font's metrics.
 */
package textspans;

import textinternal.Checks;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class TextEdgeLineHeightSpan implements LineHeightSpan {
    // ascent used for lines other than the first
    public int ascent;
    public int ascentDelta;
    // ascent used for the first line
    public int cachedAscent;
    // descent used for the last line
    public int cachedDescent;
    // descent used for lines other than the last
    public int descent;
    public int descentDelta;
    public final float lineHeightPx;
    public final int endIndex;
    public final boolean trimBottom;
    public final boolean trimTop;
    /**
     * Share of the extra space placed above the text, or -1 to use the font's own ascent share.
     */
    public final float topRatio;
    /**
     * When set, a target no taller than the font keeps the font's metrics unchanged.
     */
    public final boolean keepMinimumHeight;

    public TextEdgeLineHeightSpan(float lineHeightPx, int endIndex, boolean trimTop, boolean trimBottom, float topRatio, boolean keepMinimumHeight) {
        this.lineHeightPx = lineHeightPx;
        this.endIndex = endIndex;
        this.trimTop = trimTop;
        this.trimBottom = trimBottom;
        this.topRatio = topRatio;
        this.keepMinimumHeight = keepMinimumHeight;
        // MIN_VALUE marks the metrics as not yet computed.
        this.cachedAscent = Integer.MIN_VALUE;
        this.ascent = Integer.MIN_VALUE;
        this.descent = Integer.MIN_VALUE;
        this.cachedDescent = Integer.MIN_VALUE;
        // Values outside [0, 1], other than exactly -1, are reported through Checks.fail.
        if (!(0.0f <= topRatio && topRatio <= 1.0f) && topRatio != -1.0f) {
            Checks.fail("topRatio should be in [0..1] range or -1");
        }
    }

    @Override // android.text.style.LineHeightSpan
    public final void chooseHeight(CharSequence text, int start, int end, int spanStartV, int currentLineHeight, Paint.FontMetricsInt fontMetricsInt) {
        boolean isFirstLine;
        boolean isLastLine;
        int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        if (fontHeight <= 0) {
            return;
        }
        // First line means the line starts at text offset 0, and last line means it ends at
        // endIndex.
        if (start == 0) {
            isFirstLine = true;
        } else {
            isFirstLine = false;
        }
        if (end == this.endIndex) {
            isLastLine = true;
        } else {
            isLastLine = false;
        }
        boolean trimBottom = this.trimBottom;
        boolean trimTop = this.trimTop;
        // a single line trimmed at both edges keeps its font metrics
        if (isFirstLine && isLastLine && trimTop && trimBottom) {
            return;
        }
        // Only the first pass computes the values; later lines reuse them even if their own font
        // metrics differ.
        if (this.cachedAscent == Integer.MIN_VALUE) {
            int targetHeight = (int) ((float) Math.ceil(this.lineHeightPx));
            int extra = targetHeight - fontHeight;
            if (this.keepMinimumHeight && extra <= 0) {
                this.ascent = fontMetricsInt.ascent;
                this.descent = fontMetricsInt.descent;
                this.cachedAscent = this.ascent;
                this.cachedDescent = this.descent;
                this.ascentDelta = 0;
                this.descentDelta = 0;
            } else {
                float ratio = this.topRatio;
                if (ratio == -1.0f) {
                    // Ascent -16 and descent 4 give ratio 16 / 20 = 0.8.
                    ratio = Math.abs((float) fontMetricsInt.ascent) / (fontMetricsInt.descent - fontMetricsInt.ascent);
                }
                // With target 30 and font height 20, extra is 10. Ratio 0.5 moves descent down by
                // ceil(5) = 5, so descent 4 becomes 9 and ascent becomes 9 - 30 = -21. With ratio
                // 0.8 the shift is ceil(2) = 2.
                int descentShift = (int) ((float) (extra <= 0 ? Math.ceil(extra * ratio) : Math.ceil((1.0f - ratio) * extra)));
                int fontDescent = fontMetricsInt.descent;
                int lineDescent = descentShift + fontDescent;
                this.descent = lineDescent;
                int lineAscent = lineDescent - targetHeight;
                this.ascent = lineAscent;
                // trimTop keeps the font's ascent for the first line, so with the numbers above
                // cachedAscent is -16 instead of -21 and ascentDelta is 0.
                if (trimTop) {
                    lineAscent = fontMetricsInt.ascent;
                }
                this.cachedAscent = lineAscent;
                // trimBottom likewise keeps the font's descent of 4 for the last line, which makes
                // descentDelta 0. Without trimBottom the last line keeps descent 9 and
                // descentDelta is 5.
                if (trimBottom) {
                    lineDescent = fontDescent;
                }
                this.cachedDescent = lineDescent;
                this.ascentDelta = fontMetricsInt.ascent - lineAscent;
                this.descentDelta = lineDescent - fontDescent;
            }
        }
        // A line that is both first and last gets the cached values on both edges.
        fontMetricsInt.ascent = isFirstLine ? this.cachedAscent : this.ascent;
        fontMetricsInt.descent = isLastLine ? this.cachedDescent : this.descent;
    }
}
