/*
 * Holds the default capability set, built by B_2.d from CHAT and FILES.
 */
package dallavex;

import app.renbero.shared.trust.TrustCapability;

import java.util.Set;

import t6.B_2;

/**
 * Default initial capability set.
 */
public abstract class TrustCapabilityDefaults {
    public static final Set defaultCapabilities =
            B_2.d(new TrustCapability[]{TrustCapability.CHAT, TrustCapability.FILES});
}
