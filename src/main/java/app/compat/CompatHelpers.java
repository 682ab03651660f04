package app.compat;

import android.view.inputmethod.EditorInfo;

import androidx.core.widget.NestedScrollView;

public abstract class CompatHelpers {

    public static void setScrollVelocity(NestedScrollView scrollView, float velocity) {
        try {
            // A LinkageError such as NoSuchMethodError is caught here, so running where the method
            // is missing leaves the velocity unset instead of crashing.
            scrollView.setFrameContentVelocity(velocity);
        } catch (LinkageError ignored) {
            // The method is not available at runtime; leave the velocity unset.
        }
    }

    public static void setStylusHandwriting(EditorInfo info, boolean enabled) {
        // Nothing guards this call, so callers must check that the runtime provides the method
        // before calling it.
        info.setStylusHandwritingEnabled(enabled);
    }
}
