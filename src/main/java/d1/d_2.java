package d1;

import java.util.List;

/**
 * Compose's ImageVector.Builder under the name the decompiled code uses: app.core.wrapper.ImageVectorBuilder
 * (the same builder under the other name) with the members only this name calls.
 */
public final class d_2 extends app.core.wrapper.ImageVectorBuilder {
    public d_2(String name, float defaultWidth, float defaultHeight, float viewportWidth, float viewportHeight, long tintColor,
            int tintBlendMode, boolean autoMirror, int defaults) {
        super(name, defaultWidth, defaultHeight, viewportWidth, viewportHeight, tintColor, tintBlendMode, autoMirror, defaults);
    }

    /** addPath(pathData, pathFillType, fill) with a material icon path's other defaults (what materialPath adds) */
    public static void a(d_2 builder, List pathData, int pathFillType, X0.I_2 fill) {
        app.core.wrapper.ImageVectorBuilder.addPath(builder, pathData, pathFillType, fill);
    }

    /** build() */
    public e_2 b() {
        return new e_2(getBuilder().build());
    }
}
