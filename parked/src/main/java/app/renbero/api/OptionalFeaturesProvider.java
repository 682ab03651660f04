/*
 * Supplies an array of FeatureId values reported as optional.
 */
package app.renbero.api;

import connection.FeatureId;

public interface OptionalFeaturesProvider {
    FeatureId[] getOptionalFeatures();
}
