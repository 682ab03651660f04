package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.MicOff icon under the name the decompiled code uses; only the member it calls. */
public final class z2_2 {
    private z2_2() {}

    /** Icons.Filled.MicOff, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.MicOffKt.getMicOff(Icons.Filled.INSTANCE));
    }
}
