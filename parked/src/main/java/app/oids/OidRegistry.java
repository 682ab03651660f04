package app.oids;

import app.keys.encoding.ObjectIdentifier;

public interface OidRegistry {
    /**
     * Identifiers are built from dotted strings once, when the interface is first initialized.
     */
    ObjectIdentifier ARC_1_4 = new ObjectIdentifier("1.2.410.200004.1.4");
    ObjectIdentifier ARC_1_7 = new ObjectIdentifier("1.2.410.200004.1.7");
    ObjectIdentifier ARC_7_1_1_1 = createArc7111();

    // The 1.15 identifier is only constructed, not kept.
    static ObjectIdentifier createArc7111() {
        new ObjectIdentifier("1.2.410.200004.1.15");
        return new ObjectIdentifier("1.2.410.200004.7.1.1.1");
    }

    /**
     * Reading this constant runs initialize(), so the identifier it builds is constructed when the
     * interface is first initialized.
     */
    boolean initialized = initialize();

    // Constructs an identifier that is not kept.
    static boolean initialize() {
        new ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
