/*
 * Replaces the Retry-After header of each 503 response with a whole number of seconds from 1 to
 * 3600, and returns other responses unchanged.
 */
package app.call.mailbox;

import kotlin.ranges.RangesKt;

import java.io.IOException;

import kotlin.collections.CollectionsKt;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class RetryAfterInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 503) {
            // Only the first Retry-After value is read; with none, 5 seconds is used.
            String retryAfter = (String) CollectionsKt.firstOrNull(response.headers("Retry-After"));
            int seconds = 5;
            // Only a plain number of seconds is honoured; anything else keeps the default.
            digits:
            {
                if (retryAfter != null) {
                    int length = retryAfter.length();
                    // One to ten digits are parsed as a long before clamping, so values too big
                    // for an int still clamp: "0" gives 1, "7200" gives 3600, and an empty value
                    // keeps 5.
                    if (1 <= length && length < 11) {
                        for (int pos = 0; pos < retryAfter.length(); pos++) {
                            char ch = retryAfter.charAt(pos);
                            if ('0' > ch || ch >= ':') {
                                break digits;
                            }
                        }
                        Long parsed = kotlin.text.StringsKt.toLongOrNull(retryAfter);
                        if (parsed != null) {
                            seconds = (int) RangesKt.coerceIn((long) parsed, 1L, 3600L);
                        }
                    }
                }
            }
            Response.Builder newBuilder = response.newBuilder();
            String value = String.valueOf(seconds);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
            // header() replaces any earlier Retry-After values with the single clamped one.
            newBuilder.header("Retry-After", value);
            return newBuilder.build();
        }
        return response;
    }

}
