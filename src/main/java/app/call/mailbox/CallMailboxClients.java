/*
 * Supplies HTTP settings for mailbox calls: a shared OkHttp client built lazily from
 * newClientBuilder, and the builder itself so other code can start from the same settings. The
 * builder turns off authentication, redirects and connection retries, and gives every call short
 * fixed time limits.
 */
package app.call.mailbox;

import app.renbero.shared.call.TurnBrokerFailureCode;
import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;

import java.time.Duration;

public abstract class CallMailboxClients {
    /**
     * Built on first access only, then the same client is returned on every later access.
     */
    public static final Lazy lazyValue = LazyKt.lazy(() -> newClientBuilder().build());

    public static OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With no authenticator, 401 and 407 responses reach the caller as they are, and no
        // credentials are retried.
        builder.authenticator(Authenticator.NONE);
        builder.proxyAuthenticator(Authenticator.NONE);
        // Redirects are not followed, so any 3xx response is returned to the caller.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(false);
        builder.addInterceptor(new RetryAfterInterceptor());
        builder.connectTimeout(Duration.ofSeconds(5L));
        builder.writeTimeout(Duration.ofSeconds(5L));
        builder.readTimeout(Duration.ofSeconds(5L));
        // Each connect, write or read may take 5 seconds, but the whole call is cut off at 10
        // seconds.
        builder.callTimeout(Duration.ofSeconds(10L));
        return builder;
    }

    /**
     * A new failure object is built on each call, with code INVALID_RESPONSE and the value 10.
     */
    public static TurnBrokerHttpResultFailed newRetryPolicy() {
        return new TurnBrokerHttpResultFailed(new TurnBrokerFailure(TurnBrokerFailureCode.INVALID_RESPONSE, 10));
    }
}
