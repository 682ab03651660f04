package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.AutoMirrored.Filled.VolumeUp icon under the name the decompiled code uses; only the member it calls. */
public final class s_2 {
    private s_2() {}

    /** Icons.AutoMirrored.Filled.VolumeUp, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.automirrored.filled.VolumeUpKt.getVolumeUp(Icons.AutoMirrored.Filled.INSTANCE));
    }
}
