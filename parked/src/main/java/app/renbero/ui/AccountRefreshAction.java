/*
 * Runs an account refresh as a zero-argument function reference, guarded so that a new load starts
 * only while the running flag is off. On invoke it reads the flag p1; when it is not set, it sets
 * it to true and hands a new LoadChatListTask to T6.A_2.t together with the coroutine scope. That
 * task is built from the api, the captured states, the context, the app and the flag itself. When
 * the flag is already set, invoke does nothing. All captured values are fixed at construction.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.sync.AccountApi;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class AccountRefreshAction extends FunctionReferenceImpl implements Function0 {
    public final CoroutineScope p0;
    public final MutableState p1;
    public final AccountApi p2;
    public final MutableState p3;
    public final MutableState p4;
    public final MutableState p5;
    public final MutableState p6;
    public final MutableState p7;
    public final MutableState p8;
    public final Context p9;
    public final RenbeRoApp p10;
    public final MutableState p11;
    public final MutableState p12;
    public final MutableState p13;
    public final MutableState p14;
    public final MutableState p15;
    public final MutableState p16;
    public final MutableState p17;

   public AccountRefreshAction(CoroutineScope coroutineScope, MutableState isRunning, AccountApi accountApi, MutableState p3, MutableState p4, MutableState p5, MutableState p6, MutableState p7, MutableState p8, Context context, RenbeRoApp app, MutableState p11, MutableState p12, MutableState p13, MutableState p14, MutableState p15, MutableState p16, MutableState p17) {
      // Passes arity 0 plus the name and signature of the referenced refresh function; this
      // metadata describes the reference and is not read by invoke.
      super(0, Intrinsics.Kotlin.class, "refresh", "AccountScreen$refresh(Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Lapp/renbero/account/AndroidAccountClient;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroid/content/Context;Lapp/renbero/RenbeRoApp;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V", 0);
      this.p0 = coroutineScope;
      this.p1 = isRunning;
      this.p2 = accountApi;
      this.p3 = p3;
      this.p4 = p4;
      this.p5 = p5;
      this.p6 = p6;
      this.p7 = p7;
      this.p8 = p8;
      this.p9 = context;
      this.p10 = app;
      this.p11 = p11;
      this.p12 = p12;
      this.p13 = p13;
      this.p14 = p14;
      this.p15 = p15;
      this.p16 = p16;
      this.p17 = p17;
   }

    @Override
    public final Object invoke() {
        Context context = this.p9;
        RenbeRoApp app = this.p10;
        MutableState isRunning = this.p1;
        // A repeat call while the flag still reads true returns early without building or handing
        // off a second task.
        if (!AccountScreenKt.readEnabled(isRunning)) {
            // Set before the task is built and handed off, so any later invoke already sees the
            // flag as true.
            isRunning.setValue(Boolean.TRUE);
            // The flag goes in as the last state argument, after the other captured values in
            // constructor order; the trailing null fills the final parameter.
            LoadChatListTask task = new LoadChatListTask(this.p2, this.p3, this.p4, this.p5, this.p6, this.p7, this.p8, context, app, this.p11, this.p12, this.p13, this.p14, this.p15, this.p16, this.p17, isRunning, null);
            T6.A_2.t(this.p0, null, task, 3);
            return Unit.INSTANCE;
        } else {
            return Unit.INSTANCE;
        }
    }
}
