/*
 * Base for parcelable saved state that wraps the state of a parent type, with EMPTY_STATE as the
 * marker for no parent state. The Parcel constructor turns a missing parent into EMPTY_STATE. The
 * Parcelable constructor turns EMPTY_STATE back into null. writeToParcel writes whatever
 * superState holds.
 */
package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();

    /**
     * Creator type 0 of SavedStateCreator, which accepts a parcel only when its parent state is
     * null.
     */
    public static final Creator<AbsSavedState> CREATOR = new SavedStateCreator(0);

    public final Parcelable superState;

    public final int describeContents() {
        return 0;
    }

    public AbsSavedState(Parcel in, ClassLoader classLoader) {
        Parcelable p = in.readParcelable(classLoader);
        this.superState = p == null ? EMPTY_STATE : p;
    }

    /**
     * A null argument throws. Passing EMPTY_STATE stores null, so writeToParcel later writes no
     * parent state.
     */
    public AbsSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        if (superState == EMPTY_STATE) {
            superState = null;
        }
        this.superState = superState;
    }

    public AbsSavedState() {
        this.superState = null;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.superState, flags);
    }
}
