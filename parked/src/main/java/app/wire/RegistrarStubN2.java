/*
 * Singleton RegistrationListener whose class initializer registers RegisteredType.class through
 * DigestMixer and appends the result with BuilderAppends; handle throws on every call.
 */
package app.wire;

import app.base.BuilderAppends;
import app.callbacks.RegistrationListener;
import app.renbero.internal.DigestMixer;

public final class RegistrarStubN2 implements RegistrationListener {
    public static final RegistrarStubN2 INSTANCE;

    // Builds the type mapping on class load and hands it over.
    static {
        INSTANCE = new RegistrarStubN2();
        // Two register calls are made, starting from new AccountException(1), with withPriority 2
        // applied between them.
        BuilderAppends.append(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, new AccountException(1)), 2)));
    }

    // Always fails.
    @Override
    public final void handle(final Object o, final Object o2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(o);
    }
}
