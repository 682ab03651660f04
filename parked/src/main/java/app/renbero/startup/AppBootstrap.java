package app.renbero.startup;

import A.B0_2;
import A.C0_2;
import A.F0_2;

import D.c_2;

import O5.S_2;

import G.a_2;

/** Registers a factory entry in the shared registry when this class is first loaded. */
public abstract class AppBootstrap {

    /**
     * Volatile, so a store written by one thread is seen by others without locking.
     */
    public static volatile F0_2 sessionStore;

    static {
        // This runs once, the first time the class is loaded, and adds the entry under the key
        // from S_2.a().
        C0_2 registry = C0_2.c;
        c_2 hasher = S_2.a();
        a_2 factory = new a_2(3);
        B0_2 entry = new B0_2(factory, 0);
        registry.a.l(hasher, entry);
    }
}
