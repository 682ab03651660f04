package app.renbero.composables;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/** Compose's rememberComposableLambda under the name the decompiled code uses (each file gave it another name); only the forms called. */
public final class ComposeLambdaFactory {
    private ComposeLambdaFactory() {}

    /** rememberComposableLambda(key, tracked, block): the decompiled block gets the composer as it takes it (M0.f_2) */
    public static ComposableLambda create(int key, Object block, Composer composer) {
        return ComposableLambdaKt.rememberComposableLambda(key, true, M0.f_2.adapt(block), composer, 0);
    }
}
