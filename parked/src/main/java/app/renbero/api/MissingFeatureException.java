package app.renbero.api;

import connection.FeatureId;

/**
 * Thrown when a required feature is missing.
 *
 * Contains the missing [FeatureId].
 */
public final class MissingFeatureException extends UnsupportedOperationException {

    public final FeatureId feature;

    public MissingFeatureException(FeatureId feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        // A null feature gives the message "Missing null".
        return "Missing " + this.feature;
    }
}
