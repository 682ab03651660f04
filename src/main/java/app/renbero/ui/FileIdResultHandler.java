/*
 * Handles a file id by asking the app's file service to accept the incoming transfer. It shows one
 * of two messages in $statusState depending on whether the service accepted, and then increases
 * the counter by one. The counter is raised in both outcomes.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.trust.CounterState;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileIdResultHandler implements Function1 {
    public final RenbeRoApp $app;
    public final Context $context;
    public final CounterState $counter;
    public final MutableState $statusState;

    public FileIdResultHandler(Context context, RenbeRoApp renbeRoApp, MutableState mutableState, CounterState counterState) {
        this.$context = context;
        this.$app = renbeRoApp;
        this.$statusState = mutableState;
        this.$counter = counterState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String fileId = (String) obj;
        // A null id throws here, before the file service is called.
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        boolean startTransfer = this.$app.fileService().acceptIncoming(fileId);
        Context context = this.$context;
        MutableState mutableState = this.$statusState;
        mutableState.setValue(startTransfer ? context.getString(2131820891) : context.getString(2131820890));
        CounterState counterState = this.$counter;
        // The new value is the current count plus one; for example, a count of 4 becomes 5.
        AccountScreenKt.setCounter(counterState, counterState.getCount() + 1);
        return Unit.INSTANCE;
    }
}
