/*
 * One shared CancellationException, exposed as INSTANCE; the class adds no fields.
 */
package app.signaling;

import java.util.concurrent.CancellationException;

public final class EngineClosedException extends CancellationException {
    public static final EngineClosedException INSTANCE = new EngineClosedException();
}
