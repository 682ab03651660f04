/*
 * A RippleDrawable with a black color; when bounded it has a white mask that keeps the ripple
 * within its bounds. An unbounded one has no mask and reports itself as projected only while its
 * dirty bounds are computed.
 */
package app.cache;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

import graphics.ColorValues;

public final class ProjectedRippleDrawable extends RippleDrawable {
    public ColorValues rippleColor;
    public Integer rippleRadius;
    public boolean projected;
    public final boolean bounded;

    public ProjectedRippleDrawable(boolean bl) {
        super(ColorStateList.valueOf(-16777216), null, bl ? new ColorDrawable(-1) : null);
        this.bounded = bl;
    }

    @Override
    public final Rect getDirtyBounds() {
        // an unbounded ripple reports itself as projected while its dirty bounds are computed
        if (!this.bounded) {
            this.projected = true;
        }
        Rect rect = super.getDirtyBounds();
        // Reset afterwards, so isProjected returns false at all other times, and always for a
        // bounded ripple.
        this.projected = false;
        return rect;
    }

    @Override
    public final boolean isProjected() {
        return this.projected;
    }
}
