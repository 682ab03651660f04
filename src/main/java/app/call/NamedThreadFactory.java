/*
 * Creates daemon threads named by the kind given at construction, so threads from each part of the
 * call code can be told apart by name. Kinds 0 to 5 map to the clock, media lifecycle, LAN worker,
 * ICE quiet, mailbox and mailbox clock names.
 */
package app.call;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "renbero-call-clock");
                // As daemon threads these do not keep the JVM running once all non-daemon threads
                // have finished.
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "renbero-call-media-lifecycle");
                thread2.setDaemon(true);
                return thread2;
            case 2:
                Thread thread3 = new Thread(runnable, "renbero-android-lan-worker");
                thread3.setDaemon(true);
                return thread3;
            case 3:
                Thread thread4 = new Thread(runnable, "renbero-android-ice-quiet");
                thread4.setDaemon(true);
                return thread4;
            case 4:
                Thread thread5 = new Thread(runnable, "renbero-call-mailbox");
                thread5.setDaemon(true);
                return thread5;
            case 5:
                Thread thread6 = new Thread(runnable, "renbero-call-mailbox-clock");
                thread6.setDaemon(true);
                return thread6;
            // Any kind outside 0 to 5, negatives included, falls through to the signals name.
            default:
                Thread thread7 = new Thread(runnable, "renbero-call-signals");
                thread7.setDaemon(true);
                return thread7;
        }
    }
}
