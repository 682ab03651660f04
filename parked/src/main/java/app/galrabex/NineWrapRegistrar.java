/*
 * Registers one ten-node chain with CollectionUtil when the class is first initialized, for
 * example on the first read of INSTANCE. Each node is keyed by the same SignedRecordV2.class held
 * in nine local variables, and only the innermost node carries a value, TaggedValue(1). The handle
 * method of the shared INSTANCE never completes normally.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class NineWrapRegistrar implements PairHandler {

    public static final NineWrapRegistrar INSTANCE = new NineWrapRegistrar();

    static {
        Class<SignedRecordV2> m = SignedRecordV2.class;
        Class<SignedRecordV2> m2 = SignedRecordV2.class;
        Class<SignedRecordV2> m3 = SignedRecordV2.class;
        Class<SignedRecordV2> m4 = SignedRecordV2.class;
        Class<SignedRecordV2> m5 = SignedRecordV2.class;
        Class<SignedRecordV2> m6 = SignedRecordV2.class;
        Class<SignedRecordV2> m7 = SignedRecordV2.class;
        Class<SignedRecordV2> m8 = SignedRecordV2.class;
        Class<SignedRecordV2> m9 = SignedRecordV2.class;
        // Read the chain from the innermost call outward. node(m, TaggedValue(1)) is wrapped at
        // level 2, the node built from m at level 3, and then the nodes from m2 through m8 at
        // levels 4 through 10, one level per step. The outermost node, built from m9, receives no
        // level and is what register gets. Adding a layer means wrapping the current outer node
        // with level 11 inside a new node call.
        CollectionUtil.register(
            CollectionUtil.node(
                m9,
                CollectionUtil.withLevel(
                    CollectionUtil.node(
                        m8,
                        CollectionUtil.withLevel(
                            CollectionUtil.node(
                                m7,
                                CollectionUtil.withLevel(
                                    CollectionUtil.node(
                                        m6,
                                        CollectionUtil.withLevel(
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
                                                    6)),
                                            7)),
                                    8)),
                            9)),
                    10)));
    }

    /**
     * handle never uses second. It throws the exception that the library call builds from first,
     * so callers must not expect a return.
     */
    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
