package Q5;

import androidx.compose.material.icons.Icons;

/** Material's Icons.Filled.CallEnd icon under the name the decompiled code uses; only the member it calls. */
public final class B_2 {
    private B_2() {}

    /** Icons.Filled.CallEnd, as the vector the call screen's composables draw */
    public static d1.e_2 a() {
        return new d1.e_2(androidx.compose.material.icons.filled.CallEndKt.getCallEnd(Icons.Filled.INSTANCE));
    }
}
