/*
 * Registers a two-node chain keyed by SignedRecordV2.class with CollectionUtil at class
 * initialization, the inner node holding TaggedValue(1) at level 2. INSTANCE's handle always
 * throws.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class NestedRegistrarOne implements PairHandler {

    public static final NestedRegistrarOne INSTANCE = new NestedRegistrarOne();

    static {
        Class<SignedRecordV2> m = SignedRecordV2.class;
        CollectionUtil.register(
            CollectionUtil.node(
                m,
                CollectionUtil.withLevel(
                    CollectionUtil.node(m, new TaggedValue(1)), 2)));
    }

    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
