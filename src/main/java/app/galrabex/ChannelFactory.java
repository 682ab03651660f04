package app.galrabex;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

/** kotlinx.coroutines' ChannelKt under the name the decompiled code uses; only the members it calls. */
public final class ChannelFactory {
    private ChannelFactory() {}

    /** Channel$default(capacity, onBufferOverflow, onUndeliveredElement, mask): mask 6 leaves both at their defaults */
    public static V6.e_2 create(int capacity, int mask, Object unused) {
        // Only capacity is passed on. Mask and the third argument are ignored, so overflow always
        // suspends and there is no undelivered-element handler.
        return new V6.e_2(ChannelKt.Channel(capacity, BufferOverflow.SUSPEND, null));
    }
}
