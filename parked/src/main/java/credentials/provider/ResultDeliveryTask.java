/*
 * Runnable that hands a ProviderResult to the provider's callback, with the int given at
 * construction choosing between two branches. Both branches read provider.callback when the task
 * runs, not when it is built, and throw if it was never assigned.
 */
package credentials.provider;

import runtime.Intrinsics;

import callback.CredentialCallback;

import response.ProviderError;
import response.ProviderResult;

public final /* synthetic */ class ResultDeliveryTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ CredentialProvider provider;
    public final /* synthetic */ ProviderResult result;

    public /* synthetic */ ResultDeliveryTask(CredentialProvider credentialProvider, ProviderResult providerResult, int i) {
        this.$r8$classId = i;
        this.provider = credentialProvider;
        this.result = providerResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 5;
        switch (this.$r8$classId) {
            case 0:
                CredentialCallback credentialCallback = this.provider.callback;
                if (credentialCallback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                ProviderResult providerResult = this.result;
                // Only branch 0 replaces a null result with a ProviderError, so the callback never
                // receives null from this branch.
                if (providerResult == null) {
                    providerResult = new ProviderError("No provider data returned", i);
                }
                credentialCallback.onResult(providerResult);
                return;
            default:
                CredentialCallback credentialCallback2 = this.provider.callback;
                if (credentialCallback2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                // A null result is forwarded as it is. ResultHandler builds this task with id 1,
                // so its deliveries take this branch.
                credentialCallback2.onResult(this.result);
                return;
        }
    }
}
