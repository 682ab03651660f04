/*
 * Leading margin span that reserves no margin. When drawing, it shifts the canvas right by the
 * ellipsis padding, but only on the layout's last line and only when that line is ellipsized.
 */
package textspans;

import textlayout.LayoutDefaults;
import textlayout.LayoutDefaultsHolder;

import Preconditions.Intrinsics;

import app.galrabex.EllipsisPadding;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class EllipsisMarginSpan implements LeadingMarginSpan {
    // Shifts an ellipsized last line by its ellipsis padding.
    @Override // android.text.style.LeadingMarginSpan
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        if (layout == null || paint == null) {
            return;
        }
        // Only the line holding the span's start is looked at, and it counts only if it is the
        // layout's last line.
        int lineForOffset = layout.getLineForOffset(start);
        if (lineForOffset != layout.getLineCount() - 1) {
            return;
        }
        LayoutDefaults defaults = LayoutDefaultsHolder.instance;
        if (layout.getEllipsisCount(lineForOffset) <= 0) {
            return;
        }
        // Left and right padding are added together, and a zero sum leaves the canvas as it is.
        float offset = EllipsisPadding.left(layout, lineForOffset, paint) + EllipsisPadding.right(layout, lineForOffset, paint);
        if (offset == 0.0f) {
            return;
        }
        Intrinsics.checkNotNull(canvas);
        // The translation is not undone here, so it stays in effect for whatever the canvas draws
        // next.
        canvas.translate(offset, 0.0f);
    }

    @Override // android.text.style.LeadingMarginSpan
    public final int getLeadingMargin(boolean first) {
        return 0;
    }
}
