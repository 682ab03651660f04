/*
 * Registers one nested chain of three nodes with CollectionUtil when the class is initialized.
 * Every node is keyed by SignedRecordV2.class, and the innermost node carries TaggedValue(1). The
 * shared INSTANCE's handle never returns normally.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class DoubleWrapRegistrar implements PairHandler {

    public static final DoubleWrapRegistrar INSTANCE = new DoubleWrapRegistrar();

    static {
        Class<SignedRecordV2> m = SignedRecordV2.class;
        Class<SignedRecordV2> m2 = SignedRecordV2.class;
        // The chain is built from the inside out. The innermost node gets level 2, the node around
        // it gets level 3, and the outermost node is passed to register without a level.
        CollectionUtil.register(
            CollectionUtil.node(
                m2,
                CollectionUtil.withLevel(
                    CollectionUtil.node(
                        m,
                        CollectionUtil.withLevel(
                            CollectionUtil.node(m, new TaggedValue(1)), 2)),
                    3)));
    }

    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
