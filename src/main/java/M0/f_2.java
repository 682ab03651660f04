package M0;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * Compose's ComposableLambdaImpl (key, block, tracked) under the name the decompiled code uses. It
 * hands on to a Compose composable lambda whose block is the decompiled one, given the composer of
 * the running composition as the decompiled code takes it (E0.o_2).
 */
public final class f_2 implements Function2, Function3, Function4 {
    private final ComposableLambda lambda;

    public f_2(int key, Object block, boolean tracked) {
        lambda = ComposableLambdaKt.composableLambdaInstance(key, tracked, adapt(block));
    }

    /** the composable lambda that rememberComposableLambda gave (l_2.d) */
    f_2(ComposableLambda lambda) {
        this.lambda = lambda;
    }

    /**
     * the decompiled block, taking Compose's composer (the one before the changed flags), as a block of its
     * own arity only: Compose's Kotlin casts to a function type read the first arity an object has
     */
    public static Object adapt(Object block) {
        if (block instanceof Function2) {
            return new Block2(block);
        }
        return block instanceof Function3 ? new Block3(block) : new Block4(block);
    }

    /** invoke(composer, changed) */
    @Override
    public Object invoke(Object composer, Object changed) {
        return ((Function2) lambda).invoke(composer, changed);
    }

    /** invoke(first, composer, changed) */
    @Override
    public Object invoke(Object first, Object composer, Object changed) {
        return ((Function3) lambda).invoke(first, composer, changed);
    }

    /** invoke(first, second, composer, changed) */
    @Override
    public Object invoke(Object first, Object second, Object composer, Object changed) {
        return ((Function4) lambda).invoke(first, second, composer, changed);
    }

    private static E0.o_2 composer(Object composer) {
        return E0.o_2.of((androidx.compose.runtime.Composer) composer);
    }

    /** A decompiled composable block (composer, changed) that Compose calls with its own composer. */
    private static final class Block2 implements Function2 {
        private final Object block;

        Block2(Object block) {
            this.block = block;
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            return ((Function2) block).invoke(composer(composer), changed);
        }
    }

    /** A decompiled composable block (first, composer, changed) that Compose calls with its own composer. */
    private static final class Block3 implements Function3 {
        private final Object block;

        Block3(Object block) {
            this.block = block;
        }

        @Override
        public Object invoke(Object first, Object composer, Object changed) {
            return ((Function3) block).invoke(first, composer(composer), changed);
        }
    }

    /** A decompiled composable block (first, second, composer, changed) that Compose calls with its own composer. */
    private static final class Block4 implements Function4 {
        private final Object block;

        Block4(Object block) {
            this.block = block;
        }

        @Override
        public Object invoke(Object first, Object second, Object composer, Object changed) {
            return ((Function4) block).invoke(first, second, composer(composer), changed);
        }
    }
}
