/*
 * Maps each DataChannel.State ordinal to a case number for switch statements: OPEN to 1, CLOSED to
 * 2 and every other state to 0; a NoSuchFieldError for a missing constant is swallowed so the
 * table still builds.
 */
package app.signaling;

import org.webrtc.DataChannel;

public abstract class DataChannelStateSwitchMap {
    public static final int[] $SwitchMap$org$webrtc$DataChannel$State;

    static {
        int[] states = new int[DataChannel.State.values().length];
        try {
            states[DataChannel.State.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[DataChannel.State.CLOSED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$org$webrtc$DataChannel$State = states;
    }
}
