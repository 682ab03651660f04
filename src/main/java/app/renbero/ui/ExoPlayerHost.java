/*
 * Serves four callbacks around one ExoPlayer, chosen by mode. Mode 0 returns a PlayerDisposable
 * for the player from a disposable-effect scope, mode 1 builds a CompactPlayerView bound to it,
 * and mode 2 rebinds an existing CompactPlayerView. Any other mode rebinds a PlayerView. The
 * argument must match the mode's expected type, or the cast throws ClassCastException.
 */
package app.renbero.ui;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.renbero.material.PlayerDisposable;
import app.renbero.media.CompactPlayerView;
import androidx.compose.runtime.DisposableEffectScope;

/**
 * Callbacks around a shared ExoPlayer, selected by mode: the disposable effect, creating the
 * player view, and attaching the player to an existing view.
 */
public final class ExoPlayerHost implements Function1 {
    public final int mode;
    public final ExoPlayer player;

    public ExoPlayerHost(ExoPlayer player, int i) {
        this.mode = i;
        this.player = player;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter((DisposableEffectScope) obj, "$this$DisposableEffect");
                return new PlayerDisposable(this.player, 4);
            case 1:
                Context viewContext = (Context) obj;
                Intrinsics.checkNotNullParameter(viewContext, "viewContext");
                CompactPlayerView playerView = new CompactPlayerView(viewContext, null);
                // A show timeout of 0 is set before the player is attached to the new view.
                playerView.setShowTimeoutMs(0);
                playerView.setPlayer(this.player);
                return playerView;
            case 2:
                CompactPlayerView it = (CompactPlayerView) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                it.setPlayer(this.player);
                return Unit.INSTANCE;
            // Every mode other than 0, 1 and 2 lands here, including negative values.
            default:
                PlayerView it2 = (PlayerView) obj;
                Intrinsics.checkNotNullParameter(it2, "it");
                it2.setPlayer(this.player);
                return Unit.INSTANCE;
        }
    }
}
