/*
 * Handles an array of MIME type strings. It first sets a state to false through
 * PeerScreenKt.setDeleteConfirmOpen, then sets a message from string resources in one of three
 * branches. The showEmptyError flag is checked before allowMultiple. Only the final branch stores
 * the types as a list in mimeTypesState, and only the middle branch calls onDismiss.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.R;
import app.renbero.ui.screens.PeerScreenKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MimeTypePickerCallback implements Function1 {
    public final Context $context;
    public final boolean $allowMultiple;
    public final Function0 $onDismiss;
    public final E0.Z_2 $loadingState;
    public final E0.Z_2 $messageState;
    public final E0.Z_2 $mimeTypesState;
    public final boolean $showEmptyError;

    public MimeTypePickerCallback(boolean showEmptyError, Context context, boolean allowMultiple, Function0 onDismiss, E0.Z_2 loadingState, E0.Z_2 messageState, E0.Z_2 mimeTypesState) {
        this.$showEmptyError = showEmptyError;
        this.$context = context;
        this.$allowMultiple = allowMultiple;
        this.$onDismiss = onDismiss;
        this.$loadingState = loadingState;
        this.$messageState = messageState;
        this.$mimeTypesState = mimeTypesState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String[] mimeTypes = (String[]) obj;
        // A null array fails this check before any state changes.
        Intrinsics.checkNotNullParameter(mimeTypes, "mimeTypes");
        // Runs before every branch, so loadingState is set to false even when the call ends in an
        // error message.
        PeerScreenKt.setDeleteConfirmOpen(this.$loadingState, false);
        // With showEmptyError true, the allowMultiple check and the list update are skipped, and
        // onDismiss is not called.
        if (this.$showEmptyError) {
            this.$messageState.setValue(this.$context.getString(R.string.export_blocked_empty_message));
        } else if (!this.$allowMultiple) {
            this.$messageState.setValue(this.$context.getString(R.string.export_archive_blocked_multiple_message));
            // Only this branch dismisses; mimeTypesState keeps its previous value.
            this.$onDismiss.invoke();
        } else {
            this.$messageState.setValue(this.$context.getString(R.string.import_import_packages_ready_message));
            // The List built from the array replaces mimeTypesState's value only when
            // showEmptyError is false and allowMultiple is true.
            List list = t6.l_2.C(mimeTypes);
            this.$mimeTypesState.setValue(list);
        }
        return Unit.INSTANCE;
    }
}
