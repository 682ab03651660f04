/*
 * Singleton RegistrationListener whose class initializer registers RegisteredType.class through
 * DigestMixer and appends the result with BuilderAppends; handle throws on every call.
 */
package app.wire;

import app.base.BuilderAppends;
import app.callbacks.RegistrationListener;
import app.renbero.internal.DigestMixer;

public final class RegistrarStubK1 implements RegistrationListener {
    public static final RegistrarStubK1 INSTANCE;

    // Builds the type mapping on class load and hands it over.
    static {
        INSTANCE = new RegistrarStubK1();
        // Nine nested register calls are made from new AccountException(1); each result passes
        // through withPriority with 2 up to 9 before the next register, and only the outermost map
        // is appended.
        BuilderAppends.append(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, new AccountException(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

    // Always fails.
    @Override
    public final void handle(final Object o, final Object o2) {
        // The second argument is ignored; the thrown value comes from a_2.f given the first.
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(o);
    }
}
