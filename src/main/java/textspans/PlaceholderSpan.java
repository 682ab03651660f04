/*
 * Replacement span that draws nothing and only reserves space. getSize records the paint's font
 * metrics, sets width and height, and writes adjusted metrics for the line. getHeight fails before
 * getSize has run, and getFontMetrics throws until getSize has set the metrics.
 */
package textspans;

import textinternal.Checks;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class PlaceholderSpan extends ReplacementSpan {
    public Paint.FontMetricsInt fontMetrics;
    public int height;
    public boolean laidOut;
    public int width;

    public final Paint.FontMetricsInt getFontMetrics() {
        Paint.FontMetricsInt metrics = this.fontMetrics;
        if (metrics != null) {
            return metrics;
        }
        Intrinsics.throwUninitializedPropertyAccessException("fontMetrics");
        throw null;
    }

    public final int getHeight() {
        if (!this.laidOut) {
            Checks.fail("PlaceholderSpan is not laid out yet.");
        }
        return this.height;
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Set first so that the getHeight calls below do not fail during this same pass.
        this.laidOut = true;
        paint.getTextSize();
        this.fontMetrics = paint.getFontMetricsInt();
        // Descent must lie below ascent; equal or inverted metrics are reported through
        // Checks.failInvalid.
        if (getFontMetrics().descent <= getFontMetrics().ascent) {
            Checks.failInvalid("Invalid fontMetrics: line height can not be negative.");
        }
        // Width and height are both ceil(0) = 0, so the span takes no horizontal room.
        this.width = (int) ((float) Math.ceil(0.0f));
        this.height = (int) ((float) Math.ceil(0.0f));
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = getFontMetrics().ascent;
            fontMetricsInt.descent = getFontMetrics().descent;
            fontMetricsInt.leading = getFontMetrics().leading;
            // Makes the line reach at least height above the baseline. With height 0, an ascent of
            // -12 stays -12, and only a positive ascent is set to 0.
            if (fontMetricsInt.ascent > -getHeight()) {
                fontMetricsInt.ascent = -getHeight();
            }
            // Top and bottom are widened so they never sit inside the new ascent and descent.
            fontMetricsInt.top = Math.min(getFontMetrics().top, fontMetricsInt.ascent);
            fontMetricsInt.bottom = Math.max(getFontMetrics().bottom, fontMetricsInt.descent);
        }
        if (!this.laidOut) {
            Checks.fail("PlaceholderSpan is not laid out yet.");
        }
        // Returns the width, which is 0 here.
        return this.width;
    }
}
