package M0;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/** Compose's ComposableLambdaKt under the name the decompiled code uses; only the members it calls. */
public final class l_2 {
    private l_2() {}

    /** rememberComposableLambda(key, tracked, block): the decompiled block gets the composer as it takes it */
    public static f_2 d(int key, Object block, Composer composer) {
        return new f_2(ComposableLambdaKt.rememberComposableLambda(key, true, f_2.adapt(block), app.renbero.trust.Composer.running(composer), 0));
    }
}
