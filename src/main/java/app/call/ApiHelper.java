/*
 * Static one-line wrappers over Android platform calls. They build a MediaRecorder bound to a
 * Context and a ScrollCaptureTarget, let a NetworkRequest.Builder include other-UID networks, and
 * clear the render effect on a RenderNode or a Compose ViewLayer.
 */
package app.call;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RenderNode;
import android.media.MediaRecorder;
import android.net.NetworkRequest;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;

import android.view.View;
import androidx.compose.ui.platform.ViewLayer;

public abstract class ApiHelper {
    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static ScrollCaptureTarget createScrollCaptureTarget(View view, Rect bounds, Point point,
                                                                ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(view, bounds, point, callback);
    }

    public static void clearRenderNodeEffect(RenderNode node) {
        // Passing null to setRenderEffect removes whatever effect is currently applied; the
        // ViewLayer variant below does the same for a view.
        node.setRenderEffect(null);
    }

    public static void allowOtherUidNetworks(NetworkRequest.Builder builder) {
        builder.setIncludeOtherUidNetworks(true);
    }

    public static void clearRenderEffect(ViewLayer view) {
        view.setRenderEffect(null);
    }
}
