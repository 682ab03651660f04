package icons;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PersonKt;
import androidx.compose.ui.graphics.vector.ImageVector;

/** The material person icon (Icons.Filled.Person) under the name the decompiled code uses. */
public final class AvatarIcon {
    private AvatarIcon() {}

    /** Icons.Filled.Person */
    public static ImageVector get() {
        return PersonKt.getPerson(Icons.Filled.INSTANCE);
    }
}
