/*
 * Computes horizontal padding for an ellipsized line of an Android Layout. leftEllipsisPadding
 * covers left-to-right lines whose left edge is below 0, and rightEllipsisPadding covers
 * right-to-left lines whose right edge passes the layout width. Each method measures the text up
 * to the ellipsis plus one "…" with the given Paint, and returns 0.0 otherwise.
 */
package app.galrabex;

import android.graphics.Paint;
import android.text.Layout;

import app.text.TextLogHolder;
import app.text.TextLogger;

public abstract class TextEllipsisUtil {

    public static final float leftEllipsisPadding(Layout layout, int line, Paint paint) {
        float lineLeft = layout.getLineLeft(line);
        TextLogger tl = TextLogHolder.LOGGER;
        boolean ltr = layout.getParagraphDirection(line) == 1;
        // All three conditions must hold. With lineLeft -20, width 100 and ellipsisSize 60, a
        // centered line returns 20 + 20 = 40, and any other alignment returns 20 + 40 = 60.
        if (layout.getEllipsisCount(line) > 0 && ltr && lineLeft < 0.0f) {
            int lineStart = layout.getLineStart(line);
            float ellLeft = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart) - lineLeft;
            float ellipsisSize = ellLeft + paint.measureText("\u2026");
            Layout.Alignment alignment = layout.getParagraphAlignment(line);
            if (alignment == Layout.Alignment.ALIGN_CENTER) {
                float offset = (layout.getWidth() - ellipsisSize) / 2.0f;
                return Math.abs(lineLeft) + offset;
            } else {
                return Math.abs(lineLeft) + (layout.getWidth() - ellipsisSize);
            }
        }
        return 0.0f;
    }

    public static final float rightEllipsisPadding(Layout layout, int line, Paint paint) {
        TextLogger tl = TextLogHolder.LOGGER;
        if (layout.getEllipsisCount(line) > 0) {
            boolean rtl = layout.getParagraphDirection(line) == -1;
            // Both branches return width minus lineRight, minus the ellipsis start position. That
            // position is (width - ellWidth) / 2 when centered and width - ellWidth otherwise.
            if (rtl && layout.getWidth() < layout.getLineRight(line)) {
                int lineStart = layout.getLineStart(line);
                float ellRight = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart);
                float ellWidth = (layout.getLineRight(line) - ellRight) + paint.measureText("\u2026");
                Layout.Alignment alignment = layout.getParagraphAlignment(line);
                float effectiveLineRight;
                float lineStartX;
                if (alignment == Layout.Alignment.ALIGN_CENTER) {
                    effectiveLineRight = layout.getWidth() - layout.getLineRight(line);
                    lineStartX = (layout.getWidth() - ellWidth) / 2.0f;
                    return effectiveLineRight - lineStartX;
                } else {
                    effectiveLineRight = layout.getWidth() - layout.getLineRight(line);
                    lineStartX = layout.getWidth() - ellWidth;
                    return effectiveLineRight - lineStartX;
                }
            }
        }
        return 0.0f;
    }
}
