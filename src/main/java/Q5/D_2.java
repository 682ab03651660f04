package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.Cameraswitch icon under the name the decompiled code uses; only the member it calls. */
public final class D_2 {
    private D_2() {}

    /** Icons.Filled.Cameraswitch, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.CameraswitchKt.getCameraswitch(Icons.Filled.INSTANCE));
    }
}
