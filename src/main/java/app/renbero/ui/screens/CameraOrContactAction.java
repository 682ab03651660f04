/*
 * A no-argument callback that picks an attachment kind. When run, it sets the first state to false
 * through PeerScreenKt.setDeleteConfirmOpen and stores a string resource in the second state. It
 * then writes CAMERA or CONTACT into the third state, depending on kind. That third state holds
 * the same PendingDmAttachmentPresentation values that PendingAttachmentCoroutine dispatches on.
 */
package app.renbero.ui.screens;

import app.renbero.R;

import app.renbero.trust.MutableState;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class CameraOrContactAction implements Function0 {
    // 0 selects the camera attachment, any other value the contact attachment.
    public final int kind;
    public final Context context;
    public final MutableState $cameraFile$delegate;
    public final MutableState $errorText$delegate;
    public final MutableState $permissionLauncher;

    /**
     * Arguments are stored in the order given, with kind passed last. Despite its name, the third
     * state is the one that receives the presentation value.
     */
    public CameraOrContactAction(Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, int i) {
        this.kind = i;
        this.context = context;
        this.$cameraFile$delegate = mutableState;
        this.$errorText$delegate = mutableState2;
        this.$permissionLauncher = mutableState3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MutableState cameraFile = this.$cameraFile$delegate;
                // Both branches run the same first two steps; only the presentation value written
                // at the end differs.
                PeerScreenKt.setDeleteConfirmOpen(cameraFile, false);
                // The string is looked up from the context on every invoke, not when the object is
                // constructed.
                String permission = this.context.getString(R.string.settings_message_view_read_boost_label);
                this.$errorText$delegate.setValue(permission);
                this.$permissionLauncher.setValue(PendingDmAttachmentPresentation.CAMERA);
                return Unit.INSTANCE;
            default:
                MutableState cameraFile2 = this.$cameraFile$delegate;
                PeerScreenKt.setDeleteConfirmOpen(cameraFile2, false);
                String permission2 = this.context.getString(R.string.settings_message_view_read_boost_label);
                this.$errorText$delegate.setValue(permission2);
                this.$permissionLauncher.setValue(PendingDmAttachmentPresentation.CONTACT);
                return Unit.INSTANCE;
        }
    }
}
