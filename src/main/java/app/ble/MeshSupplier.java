/*
 * One Function0 whose behaviour is chosen by kind: 0 gives wall-clock milliseconds, 1 gives true,
 * 2 loads CallMailboxExchange and gives true, 3 gives monotonic milliseconds, and any other value
 * builds an OkHttpClient.
 */
package app.ble;

import app.call.mailbox.CallMailboxClients;
import app.call.mailbox.CallMailboxExchange;

import java.security.SecureRandom;

import kotlin.jvm.functions.Function0;

public final class MeshSupplier implements Function0 {
    public final int kind;

    public MeshSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Long.valueOf(System.currentTimeMillis());
            case 1:
                return Boolean.TRUE;
            case 2:
                // Touches CallMailboxExchange so its static state is initialized.
                SecureRandom secureRandom = CallMailboxExchange.random;
                return Boolean.TRUE;
            case 3:
                // nanoTime has an arbitrary origin, so this millisecond value is only meaningful
                // for measuring intervals.
                return Long.valueOf(System.nanoTime() / 1000000);
            default:
                // Reached for every kind other than 0 to 3, negatives included.
                okhttp3.OkHttpClient.Builder builder = CallMailboxClients.newClientBuilder();
                return new okhttp3.OkHttpClient(builder);
        }
    }
}
