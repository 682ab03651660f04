/*
 * Stand-in for Credential Manager's system passkey provider (stub, not part of the app). It is an
 * androidx.credentials.CredentialManager whose passkey requests are answered by PasskeyStandIn, so
 * that the account screens' createCredential/getCredential calls run on this machine, where no
 * provider is installed. Other credential types and requests end with the provider's errors.
 */
package stubs.account;

import android.app.PendingIntent;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PrepareGetCredentialResponse;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public final class StandInCredentialManager implements CredentialManager {
    private final PasskeyStandIn passkeys;

    public StandInCredentialManager(PasskeyStandIn passkeys) {
        this.passkeys = passkeys;
    }

    @Override
    public void createCredentialAsync(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // cancellationSignal is never checked, so cancelling does not stop the request as it would
        // in Credential Manager.
        executor.execute(() -> {
            if (!(request instanceof CreatePublicKeyCredentialRequest)) {
                callback.onError(new CreateCredentialUnsupportedException("only passkeys"));
                return;
            }
            try {
                String json = passkeys.register(((CreatePublicKeyCredentialRequest) request).getRequestJson());
                callback.onResult(new CreatePublicKeyCredentialResponse(json));
            } catch (Exception e) {
                callback.onError(new CreateCredentialUnsupportedException(e.getMessage()));
            }
        });
    }

    @Override
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            // Only the first passkey option is answered and password or other options are skipped,
            // whereas Credential Manager would offer them all.
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetPublicKeyCredentialOption) {
                    try {
                        String json = passkeys.authenticate(((GetPublicKeyCredentialOption) option).getRequestJson());
                        callback.onResult(new GetCredentialResponse(new PublicKeyCredential(json)));
                    } catch (Exception e) {
                        callback.onError(new NoCredentialException(e.getMessage()));
                    }
                    return;
                }
            }
            callback.onError(new NoCredentialException("no passkey option in the request"));
        });
    }

    @Override
    public void getCredentialAsync(Context context, PrepareGetCredentialResponse.PendingGetCredentialHandle pendingGetCredentialHandle,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> callback.onError(new GetCredentialUnsupportedException("prepared requests are not supported")));
    }

    @Override
    public void prepareGetCredentialAsync(GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> callback.onError(new GetCredentialUnsupportedException("prepared requests are not supported")));
    }

    @Override
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public PendingIntent createSettingsPendingIntent() {
        throw new UnsupportedOperationException("no provider settings on this machine");
    }
}
