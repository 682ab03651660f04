/*
 * Launches the file picker captured at construction with an argument chosen by kind: MIME type
 * filters for kinds 0 to 2 and DmFileAction constants for kind 3 and any other value.
 */
package app.renbero.ui;

import app.renbero.ui.screens.DmFileAction;

public final class PickMediaAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final H6.c_2 $filePickerLauncher;

    public PickMediaAction(H6.c_2 $filePickerLauncher, int kind) {
        this.kind = kind;
        this.$filePickerLauncher = $filePickerLauncher;
    }

    @Override
    public Object invoke() {
        H6.c_2 launcher = this.$filePickerLauncher;
        switch (kind) {
            case 0: {
                // Kind 0 allows images and videos together, kind 1 any type and kind 2 audio only.
                String[] mimeTypes = new String[]{"image/*", "video/*"};
                launcher.c(mimeTypes);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                String[] mimeTypes = new String[]{"*/*"};
                launcher.c(mimeTypes);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                String[] mimeTypes = new String[]{"audio/*"};
                launcher.c(mimeTypes);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                launcher.c(DmFileAction.TRANSCRIBE);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // Any kind other than 0 to 3, negative values included, lands here.
                launcher.c(DmFileAction.SPEED_UP_WIFI);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
