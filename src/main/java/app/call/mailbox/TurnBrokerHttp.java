package app.call.mailbox;

import app.renbero.shared.call.TurnBrokerFailureCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;

/**
 * The TURN broker transport: POSTs {"consent":true} to the https endpoint and maps the reply to a
 * body or a failure (status and Retry-After through CallProtocol.turnFailureFor; a non-JSON, empty
 * or over-4096-byte body is an invalid response). The same request the kind-18 branch of
 * app.renbero.delivery2.ByteToStringMapper makes with OkHttp; that class is not in the build.
 */
public final class TurnBrokerHttp implements Function1 {
    @Override
    public Object invoke(Object value) {
        URI uri = (URI) value;
        // Any scheme other than https is rejected before a request is built.
        if (!"https".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(10_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-store");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] consent = "{\"consent\":true}".getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(consent.length);
            try {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(consent);
                }
                int status = connection.getResponseCode();
                TurnBrokerFailure failure = CallProtocol.turnFailureFor(status, connection.getHeaderField("Retry-After"));
                if (failure != null) {
                    return new TurnBrokerHttpResultFailed(failure);
                }
                String type = connection.getContentType();
                if (type == null || !type.toLowerCase().startsWith("application/json")) {
                    return invalid();
                }
                try (InputStream input = connection.getInputStream()) {
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    try {
                        while (true) {
                            int read = input.read(buffer, 0, Math.min(1024, 4097 - received.size()));
                            if (read < 0) return new TurnBrokerHttpResultBody(received.toByteArray());
                            received.write(buffer, 0, read);
                            if (received.size() > 4096) return invalid();
                        }
                    } finally {
                        Arrays.fill(buffer, (byte) 0);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            return new TurnBrokerHttpResultFailed(new TurnBrokerFailure(TurnBrokerFailureCode.NETWORK_UNAVAILABLE, 3));
        }
    }

    static TurnBrokerHttpResultFailed invalid() {
        return new TurnBrokerHttpResultFailed(new TurnBrokerFailure(TurnBrokerFailureCode.INVALID_RESPONSE, 10));
    }
}
