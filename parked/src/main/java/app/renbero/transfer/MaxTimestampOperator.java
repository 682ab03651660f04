/*
 * Raises a long value to at least the config's lastConfirmedAgeMs and never lowers it. For
 * example, 500 against 800 gives 800, while 900 stays 900.
 */
package app.renbero.transfer;

import filetransfer.TransferLiveState;

import java.util.function.LongUnaryOperator;

public final class MaxTimestampOperator implements LongUnaryOperator {

    public final TransferLiveState config;

    public MaxTimestampOperator(TransferLiveState config) {
        this.config = config;
    }

    @Override
    public final long applyAsLong(long value) {
        return Math.max(value, this.config.lastConfirmedAgeMs);
    }
}
