/*
 * Runnable that reports a fixed ProviderError through the provider's callback; it reads the
 * callback when run and throws if it was never assigned. The int given at construction picks the
 * message: 0 reports that the selector UI failed to launch, and any other value reports that no
 * provider data was returned.
 */
package credentials.provider;

import runtime.Intrinsics;

import callback.CredentialCallback;

import response.ProviderError;

public final /* synthetic */ class SelectorErrorTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ CredentialProvider provider;

    public /* synthetic */ SelectorErrorTask(CredentialProvider credentialProvider, int i) {
        this.$r8$classId = i;
        this.provider = credentialProvider;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The same 5 is passed as the second ProviderError argument in both branches.
        int i = 5;
        switch (this.$r8$classId) {
            case 0:
                CredentialCallback credentialCallback = this.provider.callback;
                if (credentialCallback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                credentialCallback.onResult(new ProviderError("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", i));
                return;
            default:
                CredentialCallback credentialCallback2 = this.provider.callback;
                if (credentialCallback2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                credentialCallback2.onResult(new ProviderError("No provider data returned.", i));
                return;
        }
    }
}
