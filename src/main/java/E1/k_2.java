package E1;

import androidx.compose.ui.text.font.FontWeight;

/** Compose's FontWeight under the name the decompiled code uses; only the weight it reads. */
public final class k_2 {
    private k_2() {}

    /**
     * FontWeight.SemiBold. Which weight this letter stands for no file shows; the call screen's peer name
     * (its one reader that is built) had SemiBold in the Kotlin call screen that stood in for it.
     */
    public static final FontWeight y = FontWeight.Companion.getSemiBold();
}
