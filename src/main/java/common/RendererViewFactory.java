package common;

/** The video renderer's AndroidView factory (kind 10, its only kind here): the view is the renderer it was given. */
public final class RendererViewFactory implements H6.c_2 {
    public final org.webrtc.SurfaceViewRenderer renderer;

    /**
     * kind is not stored.
     */
    public RendererViewFactory(org.webrtc.SurfaceViewRenderer renderer, int kind) {
        this.renderer = renderer;
    }

    @Override
    public final Object c(Object context) {
        // Returns the same renderer on every call and ignores context. An Android view can have
        // only one parent.
        return renderer;
    }
}
