/*
 * Holds the state that result-delivery tasks read from a credential provider: the context given at
 * construction and a CancelSignalTask bound to a main-looper Handler. The callback, executor and
 * cancellation signal fields are left unset here, and other code must assign them before use.
 */
package credentials.provider;

import runtime.Intrinsics;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.tasks.CancelSignalTask;

import callback.CredentialCallback;

import base.ProviderBase;

public final class CredentialProvider extends ProviderBase {
    public final Context appContext;
    public CredentialCallback callback;
    public final CancelSignalTask cancelHandler;
    public CancellationSignal cancellationSignal;
    public Executor executor;

    public CredentialProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context;
        this.cancelHandler = new CancelSignalTask(this, new Handler(Looper.getMainLooper()), 2);
    }
}
