/*
 * During class initialization, registers a two-node chain keyed by SignedRecordV2.class with
 * CollectionUtil, the inner node carrying TaggedValue(1) at level 2. handle on INSTANCE always
 * throws.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class WrappedRegistrarTwo implements PairHandler {

    public static final WrappedRegistrarTwo INSTANCE = new WrappedRegistrarTwo();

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
