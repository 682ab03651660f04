package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.Videocam icon under the name the decompiled code uses; only the member it calls. */
public final class N2_2 {
    private N2_2() {}

    /** Icons.Filled.Videocam, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.VideocamKt.getVideocam(Icons.Filled.INSTANCE));
    }
}
