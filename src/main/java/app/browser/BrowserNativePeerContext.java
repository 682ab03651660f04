/*
 * Wraps one route peer id so two contexts compare and hash by the id's bytes.
 */
package app.browser;

import app.camera.BuilderAppends;

import java.util.Arrays;

public final class BrowserNativePeerContext {
    public final byte[] routePeerId;

    public BrowserNativePeerContext(byte[] routePeerId) {
        super();
        this.routePeerId = routePeerId;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof BrowserNativePeerContext)) {
            return false;
        }
        BrowserNativePeerContext browserNativePeerContext = (BrowserNativePeerContext)other;
        // Arrays.equals counts two null ids as equal and otherwise compares length and every byte.
        return Arrays.equals(this.routePeerId, browserNativePeerContext.routePeerId);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode gives 0 for a null id, matching equals in that case.
        return Arrays.hashCode(this.routePeerId);
    }

    @Override
    public final String toString() {
        return BuilderAppends.concat("BrowserNativePeerContext(routePeerId=", Arrays.toString(this.routePeerId), ")");
    }
}
