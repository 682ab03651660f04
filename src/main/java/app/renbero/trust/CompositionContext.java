package app.renbero.trust;

import androidx.compose.runtime.CompositionLocalMap;

/**
 * Compose's CompositionLocalMap (the composer's current locals) under the name the decompiled code
 * uses; it holds the map, and the node setters hand the map itself to the node.
 */
public final class CompositionContext implements E0.m0_2, runtime.CompositionLocalMap {
    /** the composer's current composition locals */
    public final CompositionLocalMap map;

    public CompositionContext(CompositionLocalMap map) {
        // Only the map is kept, and equality and hashing go by it alone.
        this.map = map;
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers of equal maps are equal. hashCode follows the same map to keep the equals
        // and hashCode contract.
        return other instanceof CompositionContext && map.equals(((CompositionContext) other).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
