package app.renbero.core;

import app.renbero.trust.ComposerUtils;
import app.renbero.trust.StateRecord;

/**
 * A {@link Toggle} implementation backed by a {@link StateRecord} holding a {@link Boolean},
 * initially {@code false}.
 */
public final class FlagState implements Toggle {
    /**
     * Each instance gets its own state record, so toggling one FlagState leaves others unchanged.
     */
    public final StateRecord enabled = ComposerUtils.createState(Boolean.FALSE);
}
