/*
 * Handles a file chosen by the user in one of two modes: mode 0 imports it as a database, and any
 * other mode sends it in a chat. Both paths close the picker state and set the status text from a
 * string resource. They then build a task from the app, file, key, context and the same status
 * state, and pass it with the scope to T6.A_2.t.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileImportCallback implements Function1 {
    /**
     * 0 selects import and every other value selects sending.
     */
    public final int mode;
    public final Context context;
    public final T6.y_2 scope;
    public final E0.Z_2 pickerOpen;
    public final E0.Z_2 statusText;
    public final RenbeRoApp app;
    public final String key;

    public FileImportCallback(Context context, T6.y_2 scope, E0.Z_2 pickerOpen, E0.Z_2 statusText, RenbeRoApp renbeRoApp, String str, int i) {
        this.mode = i;
        this.context = context;
        this.scope = scope;
        this.pickerOpen = pickerOpen;
        this.statusText = statusText;
        this.app = renbeRoApp;
        this.key = str;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                File importFile = (File) obj;
                // A null file throws here, before any state is changed.
                Intrinsics.checkNotNullParameter(importFile, "file");
                // The picker state and the status text are both set before the task is created and
                // handed off.
                this.pickerOpen.setValue(Boolean.FALSE);
                Context context = this.context;
                String status = context.getString(R.string.startup_status_importing);
                E0.Z_2 statusText = this.statusText;
                statusText.setValue(status);
                ImportDatabaseTask task = new ImportDatabaseTask(this.app, importFile, this.key, context, statusText, null);
                T6.A_2.t(this.scope, null, task, 3);
                return Unit.INSTANCE;
            }
            default: {
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "file");
                // Same order as the import path: close the picker, set the sending status, then
                // hand off the send task.
                this.pickerOpen.setValue(Boolean.FALSE);
                Context context = this.context;
                String status = context.getString(R.string.chat_file_sending);
                E0.Z_2 statusText2 = this.statusText;
                statusText2.setValue(status);
                FileSendTask task = new FileSendTask(this.app, file, this.key, context, statusText2, null);
                T6.A_2.t(this.scope, null, task, 3);
                return Unit.INSTANCE;
            }
        }
    }
}
