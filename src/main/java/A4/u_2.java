package A4;

import java.util.List;

/**
 * Compose's vector PathBuilder under the name the decompiled code uses: app.circle.PathCommandWriter (the
 * same builder under the other name) with the members only this name calls.
 */
public final class u_2 extends app.circle.PathCommandWriter {
    /** PathBuilder.nodes */
    public final List a = nodes;

    /** The argument is the merged class's id (1: PathBuilder). */
    public u_2(int classId) {
        // Field a is initialised after this super call returns, so it takes nodes as the
        // superclass constructor left them.
        super(classId);
    }

    /** moveTo */
    public void i(float x, float y) {
        moveTo(x, y);
    }

    /** lineTo */
    public void g(float x, float y) {
        lineTo(x, y);
    }

    /** horizontalLineToRelative */
    public void e(float dx) {
        // Relative: dx is added to the current x, and y is kept.
        horizontalLineToRelative(dx);
    }

    /** verticalLineToRelative */
    public void n(float dy) {
        verticalLineToRelative(dy);
    }

    /** curveToRelative */
    public void c(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
        curveToRelative(dx1, dy1, dx2, dy2, dx3, dy3);
    }

    /** reflectiveCurveTo */
    public void j(float x1, float y1, float x2, float y2) {
        builder.reflectiveCurveTo(x1, y1, x2, y2);
    }

    /** reflectiveCurveToRelative */
    public void k(float dx1, float dy1, float dx2, float dy2) {
        // The first control point is the previous curve's second one, reflected through the
        // current point.
        reflectiveCurveToRelative(dx1, dy1, dx2, dy2);
    }

    /** close */
    public void a() {
        close();
    }
}
