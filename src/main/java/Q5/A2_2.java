package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.Mic icon under the name the decompiled code uses; only the member it calls. */
public final class A2_2 {
    private A2_2() {}

    /** Icons.Filled.Mic, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.MicKt.getMic(Icons.Filled.INSTANCE));
    }
}
