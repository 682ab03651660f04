/*
 * A Future subtype that declares no members of its own.
 */
package app.renbero.internal;

import java.util.concurrent.Future;

public interface CancellableResult extends Future {
}
