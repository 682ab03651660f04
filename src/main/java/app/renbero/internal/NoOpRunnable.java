/*
 * A Runnable whose run method returns at once, doing nothing.
 */
package app.renbero.internal;

public final class NoOpRunnable implements Runnable {
    public NoOpRunnable() {}

    @Override
    public final void run() {
    }
}
