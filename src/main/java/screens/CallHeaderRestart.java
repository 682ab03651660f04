/*
 * Runs showAudioRouteLabel again with the title, subtitle, audio route and change flags stored at
 * construction, so a later pass can repeat the call with those arguments.
 */
package screens;

import app.renbero.call.CallAudioRoute;

public final class CallHeaderRestart implements functions.Block2 {
    public final String title;
    public final String subtitle;
    public final CallAudioRoute audioRoute;
    public final int changedFlags;

    public CallHeaderRestart(String title, String subtitle, CallAudioRoute audioRoute, int changedFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.audioRoute = audioRoute;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object apply(Object o, Object o1) {
        runtime.ComposeContext composer = (runtime.ComposeContext) o;
        ((Integer) o1).intValue();
        // The incoming int is ignored. The stored flags, with bit 1 set, go through
        // updateChangedFlags and are passed on instead.
        int flags = runtime.ComposeSupport.updateChangedFlags(this.changedFlags | 1);
        app.renbero.ui.BlobChunkReceipt.showAudioRouteLabel(this.title, this.subtitle, this.audioRoute, (E0.o_2) composer, flags);
        return kotlin.Unit.INSTANCE;
    }
}
