/*
 * Applies a fixed letter spacing given in pixels by converting it to the em-based value the paint
 * expects, for both measuring and drawing.
 */
package textspans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class LetterSpacingSpan extends MetricAffectingSpan {
    public final float spacing;

    public LetterSpacingSpan(float spacing) {
        this.spacing = spacing;
    }

    private void update(TextPaint textPaint) {
        // The effective size includes horizontal scale, so spacing 2 with size 20 and scale 1
        // gives 2 / 20 = 0.1 em.
        float textSize = textPaint.getTextSize() * textPaint.getTextScaleX();
        // A zero size is skipped so the division cannot give an infinite spacing.
        if (textSize == 0.0f) {
            return;
        }
        textPaint.setLetterSpacing(this.spacing / textSize);
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        update(textPaint);
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        update(textPaint);
    }
}
