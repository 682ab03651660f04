/*
 * Draw-only span that puts a shadow with the given offset, blur radius and color under the text.
 * As a plain CharacterStyle it does not change measurement.
 */
package textspans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class ShadowSpan extends CharacterStyle {
    public final int color;
    public final float dx;
    public final float dy;
    public final float radius;

    public ShadowSpan(float dx, float dy, float radius, int color) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // setShadowLayer takes the radius first, then dx and dy, unlike this constructor's order.
        textPaint.setShadowLayer(this.radius, this.dx, this.dy, this.color);
    }
}
