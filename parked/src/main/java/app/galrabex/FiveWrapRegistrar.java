/*
 * Registers one six-node chain keyed by SignedRecordV2.class with CollectionUtil during class
 * initialization, with TaggedValue(1) in the innermost node. handle on INSTANCE always throws.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class FiveWrapRegistrar implements PairHandler {

    public static final FiveWrapRegistrar INSTANCE = new FiveWrapRegistrar();

    static {
        // All five class variables hold the same SignedRecordV2.class, so every node in the chain
        // uses one key.
        Class<SignedRecordV2> m = SignedRecordV2.class;
        Class<SignedRecordV2> m2 = SignedRecordV2.class;
        Class<SignedRecordV2> m3 = SignedRecordV2.class;
        Class<SignedRecordV2> m4 = SignedRecordV2.class;
        Class<SignedRecordV2> m5 = SignedRecordV2.class;
        // The chain is built from the inside out. The innermost node with TaggedValue(1) gets
        // level 2, the node built from m gets 3, and those from m2, m3 and m4 get 4, 5 and 6. The
        // outer node built from m5 has no level and goes straight to register.
        CollectionUtil.register(
            CollectionUtil.node(
                m5,
                CollectionUtil.withLevel(
                    CollectionUtil.node(
                        m4,
                        CollectionUtil.withLevel(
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
                                    4)),
                            5)),
                    6)));
    }

    /**
     * handle ignores second and throws whatever the library call builds from first, so no caller
     * continues past it.
     */
    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
