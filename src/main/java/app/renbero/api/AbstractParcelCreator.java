package app.renbero.api;

import android.os.Parcelable;

/**
 * Abstract base for [Parcelable.Creator] implementations.
 */
public abstract class AbstractParcelCreator implements Parcelable.Creator {}
