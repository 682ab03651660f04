package app.wire;

import app.base.BuilderAppends;
import app.callbacks.RegistrationListener;
import app.renbero.internal.DigestMixer;

/**
 * Listener registered once, on class load.
 */
public final class RegistrarStubM2 implements RegistrationListener {
    public static final RegistrarStubM2 INSTANCE;

    // Builds the type mapping on class load and hands it over.
    static {
        INSTANCE = new RegistrarStubM2();
        // A single registration with no priority wrap.
        BuilderAppends.append(DigestMixer.register(RegisteredType.class, new AccountException(1)));
    }

    // Always fails.
    @Override
    public final void handle(final Object o, final Object o2) {
        // Every call throws, built from the first argument only.
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(o);
    }
}
