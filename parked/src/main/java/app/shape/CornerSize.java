package app.shape;

import unit.ViewDensity;

// Size of a corner that can be converted into its pixel value.
public interface CornerSize {

    /**
     * Converts this corner size into its pixel value.
     *
     * @param size The size of the entity to which this corner size is being applied.
     * @param density Used to convert dp values to pixels.
     */
    float resolve(long size, ViewDensity density);
}
