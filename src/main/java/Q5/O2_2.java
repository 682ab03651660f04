package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.VideocamOff icon under the name the decompiled code uses; only the member it calls. */
public final class O2_2 {
    private O2_2() {}

    /** Icons.Filled.VideocamOff, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.VideocamOffKt.getVideocamOff(Icons.Filled.INSTANCE));
    }
}
