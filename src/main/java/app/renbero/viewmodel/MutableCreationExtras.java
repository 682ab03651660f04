package app.renbero.viewmodel;

import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {

    /**
     * Copies the entries of initialExtras into this instance's map. Later puts here do not change
     * initialExtras's map, though keys and values are shared.
     */
    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        extras.putAll(initialExtras.extras);
    }

    // Starts from the empty extras; the argument is not used.
    public MutableCreationExtras(int defaultsMask) {
        this(Empty.INSTANCE);
    }
}
