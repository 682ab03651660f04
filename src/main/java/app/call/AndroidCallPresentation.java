/*
 * Immutable value describing how a call is presented: its stage, direction, display name and
 * whether it carries video. The constructor rejects a null stage, direction or display name, so
 * equals and hashCode can dereference them without checks. Equality compares all four fields, the
 * enums by identity and the name by value, and hashCode folds the same four fields, so equal
 * instances produce equal hashes.
 */
package app.call;

import app.renbero.call.AndroidSystemCallPresentation;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidCallPresentation {
    public final AndroidSystemCallPresentation.Stage stage;
    public final AndroidSystemCallPresentation.Direction direction;
    public final String displayName;
    public final boolean video;

    public AndroidCallPresentation(AndroidSystemCallPresentation.Stage stage, AndroidSystemCallPresentation.Direction direction, String displayName, boolean video) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(direction, "direction");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.stage = stage;
        this.direction = direction;
        this.displayName = displayName;
        this.video = video;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidCallPresentation)) {
            return false;
        }
        AndroidCallPresentation androidSystemCallPresentation = (AndroidCallPresentation) obj;
        return this.stage == androidSystemCallPresentation.stage && this.direction == androidSystemCallPresentation.direction && Intrinsics.areEqual(this.displayName, androidSystemCallPresentation.displayName) && this.video == androidSystemCallPresentation.video;
    }

    public final int hashCode() {
        // Starts from stage times 31 plus direction, scales that by 31 as the seed for mixing in
        // displayName, and adds the video flag last.
        return Boolean.hashCode(this.video) + app.renbero.internal.StringHashSupport.hashString((this.direction.hashCode() + (this.stage.hashCode() * 31)) * 31, 31, this.displayName);
    }

    public final String toString() {
        return "AndroidSystemCallPresentation(stage=" + this.stage + ", direction=" + this.direction + ", displayName=" + this.displayName + ", video=" + this.video + ")";
    }
}
