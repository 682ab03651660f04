/*
 * A Closeable that declares no members of its own.
 */
package app.call.mailbox;

import java.io.Closeable;

public interface TurnResource extends Closeable {
}
