/*
 * Registers one unleveled node, SignedRecordV2.class with TaggedValue(1), when the class
 * initializes. handle on the shared INSTANCE always throws.
 */
package app.galrabex;

import app.common.CollectionUtil;
import app.encoding.PairHandler;

public final class PlainRegistrarB implements PairHandler {

    public static final PlainRegistrarB INSTANCE = new PlainRegistrarB();

    static {
        CollectionUtil.register(
            CollectionUtil.node(
                SignedRecordV2.class,
                new TaggedValue(1)));
    }

    @Override
    public final void handle(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
