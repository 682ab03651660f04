/*
 * Labelled key that carries an enabled flag and an e_2 policy, and hands itself with a value to a
 * BrowserNativeCrypto bridge's set method to store it.
 */
package app.accessibility;

import H6.e_2;

public final class AccessibilityKey {
    public final String label;
    public boolean enabled;
    public final e_2 policy;

    public AccessibilityKey(String label) {
        // Uses ContextStorage.defaultPolicy when no policy is given; enabled stays false.
        this(label, ContextStorage.defaultPolicy);
    }

    public AccessibilityKey(String label, e_2 policy) {
        this.label = label;
        this.policy = policy;
    }

    public AccessibilityKey(String label, boolean enabled, e_2 policy) {
        this(label, policy);
        this.enabled = enabled;
    }

    public final void accept(BrowserNativeCrypto bridge, Object value) {
        bridge.set(this, value);
    }

    public String toString() {
        return "AccessibilityKey: " + this.label;
    }
}
