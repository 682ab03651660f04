package app.call.mailbox;

import O5.w5_2;

import P5.r6_2;

public final class RetryAfterInterceptor implements j7.l_2 {
    @Override
    public final j7.s_2 a(o7.f_2 chain) {
        j7.s_2 response = chain.b(chain.e);
        if (response.x == 503) {
            String retryAfter = (String) t6.m_2.R(response.A.h("Retry-After"));
            // Rewrites every 503 response so that Retry-After holds whole seconds within 1..3600,
            // defaulting to 5.
            int seconds = 5;
            // Only a plain number of seconds is honoured; anything else keeps the default.
            digits:
            {
                if (retryAfter != null) {
                    int length = retryAfter.length();
                    // At most 10 digits are accepted, so the value always fits a Long before
                    // clamping.
                    if (1 <= length && length < 11) {
                        for (int pos = 0; pos < retryAfter.length(); pos++) {
                            char ch = retryAfter.charAt(pos);
                            if ('0' > ch || ch >= ':') {
                                break digits;
                            }
                        }
                        Long parsed = Q6.s_2.t(retryAfter);
                        if (parsed != null) {
                            seconds = (int) w5_2.e(parsed, 1L, 3600L);
                        }
                    }
                }
            }
            j7.r_2 newBuilder = response.c();
            String value = String.valueOf(seconds);
            I6.m_2.e(value, "value");
            A4.j_2 headers = newBuilder.f;
            headers.getClass();
            r6_2.a("Retry-After");
            r6_2.b(value, "Retry-After");
            headers.d("Retry-After");
            headers.a("Retry-After", value);
            return newBuilder.a();
        }
        return response;
    }

}
