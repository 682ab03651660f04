/*
 * Registers a four-node chain keyed by SignedRecordV2.class with CollectionUtil at class
 * initialization, and exposes INSTANCE, whose handle always throws.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class TripleWrapRegistrar implements PairHandler {

    public static final TripleWrapRegistrar INSTANCE = new TripleWrapRegistrar();

    static {
        Class<SignedRecordV2> m = SignedRecordV2.class;
        Class<SignedRecordV2> m2 = SignedRecordV2.class;
        Class<SignedRecordV2> m3 = SignedRecordV2.class;
        // The chain is built inside out. The innermost node holds TaggedValue(1) at level 2, the
        // nodes from m and m2 sit at levels 3 and 4, and the outer node from m3 has no level.
        CollectionUtil.register(
            CollectionUtil.node(
                m3,
                CollectionUtil.withLevel(
                    CollectionUtil.node(
                        m2,
                        CollectionUtil.withLevel(
                            CollectionUtil.node(
                                m,
                                CollectionUtil.withLevel(
                                    CollectionUtil.node(m, new TaggedValue(1)), 2)),
                            3)),
                    4)));
    }

    /**
     * handle ignores second and throws the exception the library call produces from first.
     */
    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
