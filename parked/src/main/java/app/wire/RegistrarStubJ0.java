/*
 * Singleton RegistrationListener whose class initializer registers RegisteredType.class through
 * DigestMixer and appends the result with BuilderAppends; handle throws on every call.
 */
package app.wire;

import app.base.BuilderAppends;
import app.callbacks.RegistrationListener;
import app.renbero.internal.DigestMixer;

public final class RegistrarStubJ0 implements RegistrationListener {
    public static final RegistrarStubJ0 INSTANCE;

    // Builds the type mapping on class load and hands it over.
    static {
        INSTANCE = new RegistrarStubJ0();
        // Three nested register calls are made: the innermost takes new AccountException(1), and
        // the outer two take the previous map passed through withPriority with 2, then 3.
        BuilderAppends.append(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, new AccountException(1)), 2)), 3)));
    }

    // Always fails.
    @Override
    public final void handle(final Object o, final Object o2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(o);
    }
}
