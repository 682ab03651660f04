package app.circle;

import androidx.compose.ui.graphics.vector.PathBuilder;

import java.util.List;

/**
 * Compose's vector PathBuilder under the name the decompiled code uses (the parked
 * app/circle/PathCommandWriter is a decompiled copy of it, merged with other library code); only the
 * members it calls, each handing on to the builder.
 */
public class PathCommandWriter {
    /** the builder this one stands for */
    public final PathBuilder builder = new PathBuilder();
    /** PathBuilder.nodes: the builder's own node list, which grows with each command */
    public final List nodes = builder.getNodes();

    /** The argument is the merged class's id (1: PathBuilder); the builder is the same for each. */
    public PathCommandWriter(int classId) {
    }

    /** moveTo */
    public void moveTo(float x, float y) {
        builder.moveTo(x, y);
    }

    /** lineTo */
    public void lineTo(float x, float y) {
        builder.lineTo(x, y);
    }

    /** curveToRelative */
    public void curveToRelative(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
        builder.curveToRelative(dx1, dy1, dx2, dy2, dx3, dy3);
    }

    /** reflectiveCurveToRelative */
    public void reflectiveCurveToRelative(float dx1, float dy1, float dx2, float dy2) {
        builder.reflectiveCurveToRelative(dx1, dy1, dx2, dy2);
    }

    /** verticalLineToRelative */
    public void verticalLineToRelative(float dy) {
        builder.verticalLineToRelative(dy);
    }

    /** horizontalLineToRelative */
    public void horizontalLineToRelative(float dx) {
        builder.horizontalLineToRelative(dx);
    }

    /** close */
    public void close() {
        builder.close();
    }
}
