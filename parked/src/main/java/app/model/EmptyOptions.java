/*
 * Stateless PairingSessionHolder whose instances are all equal; hashCode hashes only the class
 * object, so every instance yields the same value, consistent with equals.
 */
package app.model;

import app.renbero.api.PairingSessionHolder;

import java.util.Arrays;

public final class EmptyOptions implements PairingSessionHolder {
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof EmptyOptions;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{EmptyOptions.class});
    }
}
