/*
 * Singleton RegistrationListener whose class initializer builds nested DigestMixer registrations
 * for RegisteredType.class, then appends a single registration through BuilderAppends; handle
 * throws on every call.
 */
package app.wire;

import app.base.BuilderAppends;
import app.callbacks.RegistrationListener;
import app.renbero.internal.DigestMixer;
import java.util.Collections;
import java.util.HashMap;

public final class RegistrarStubJ2 implements RegistrationListener {
    public static final RegistrarStubJ2 INSTANCE;

    // Builds the type mappings on class load and hands the last one over.
    static {
        INSTANCE = new RegistrarStubJ2();
        // Eleven nested register calls are made, starting from new AccountException(1); each
        // result passes through withPriority with 2 up to 11 before the next register.
        final HashMap map = DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, DigestMixer.withPriority(DigestMixer.register(RegisteredType.class, new AccountException(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11));
        Collections.unmodifiableMap(new HashMap<Object, Object>(map));
        // What gets appended is one register call that takes new AccountException(12).
        BuilderAppends.append(DigestMixer.register(RegisteredType.class, new AccountException(12)));
    }

    // Always fails.
    @Override
    public final void handle(final Object o, final Object o2) {
        // The second argument is ignored; the thrown value is what a_2.f returns for the first
        // argument.
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(o);
    }
}
