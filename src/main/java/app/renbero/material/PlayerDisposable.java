package app.renbero.material;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * The result of a player's DisposableEffect ({@code onDispose { player.release() }}) under the name the
 * decompiled code uses: leaving the composition releases the player. The kind is the merged lambda's
 * class id; the player effect is the only one its callers show.
 */
public final class PlayerDisposable implements DisposableEffectResult {
    public final ExoPlayer player;
    public final int kind;

    public PlayerDisposable(ExoPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    /** onDispose: releases the player */
    @Override
    public void dispose() {
        player.release();
    }
}
