package app.renbero.media;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.ui.PlayerControlView;

/** Media3's PlayerControlView (the playback controls without a video surface) under the name the decompiled code uses. */
public class CompactPlayerView extends PlayerControlView {
    /** PlayerControlView(context, attrs) */
    public CompactPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
