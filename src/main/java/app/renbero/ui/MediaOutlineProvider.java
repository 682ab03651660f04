/*
 * Clips a media view to an oval for circular video items and to a rounded rectangle otherwise. In
 * both cases the outline covers the view's full width and height.
 */
package app.renbero.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.renbero.shared.media.MediaKind;
import kotlin.jvm.internal.Intrinsics;

public final class MediaOutlineProvider extends ViewOutlineProvider {
    public final SecureMediaBuffer item;

    public MediaOutlineProvider(SecureMediaBuffer item) {
        this.item = item;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        // The kind is checked on each `getOutline` call. Any other kind falls through to the
        // rounded rectangle, whose radius is 36 pixels at density 3.0 and 12 at density 1.0.
        if (this.item.kind == MediaKind.VIDEO_CIRCLE) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
            return;
        }
        // Corner radius of 12dp, scaled by the display density
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                12 * view.getResources().getDisplayMetrics().density);
    }
}
