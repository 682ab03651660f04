/*
 * Routes both spatializer callbacks, availability and enabled changes, to one Runnable, dropping
 * the spatializer and the new flag, so the Runnable must query any current state itself.
 */
package app.audio;

import android.media.Spatializer;

public final class SpatializerStateListener implements Spatializer.OnSpatializerStateChangedListener {

    public final Runnable onStateChanged;

    public SpatializerStateListener(Runnable onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean b) {
        this.onStateChanged.run();
    }

    @Override
    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean b) {
        this.onStateChanged.run();
    }
}
