/*
 * Binder proxy that only passes the binder, descriptor and type on to ResultWrapper and adds no
 * calls of its own.
 */
package signin;

import binder.ResultWrapper;

import android.os.IBinder;

/** サインインサービスのバインダー側プロキシ。 */
public final class SignInServiceProxy extends ResultWrapper {
    public SignInServiceProxy(IBinder binder, String descriptor, int type) {
        super(binder, descriptor, type);
    }
}
