package app.renbero.transport;

import app.signaling.SignalingHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

/**
 * POSTs signaling JSON to the relay's /api/signal endpoint. Only an https endpoint with a host,
 * the path /api/signal and no user info, query or fragment is accepted (the same rules and
 * request as the endpoint kind of app.core.wrapper.TaggedWrapper, which is not in the build).
 */
public final class SignalingTransport {
    public final URL endpoint;

    public SignalingTransport(String endpoint) {
        try {
            URI uri = new URI(endpoint);
            String host = uri.getHost();
            // Every part is checked before any connection: a query, a fragment, user info or a
            // path other than exactly /api/signal, even with a trailing slash, is refused.
            if (!("https".equals(uri.getScheme()) && host != null && !host.isBlank() && uri.getUserInfo() == null
                    && uri.getQuery() == null && uri.getFragment() == null && "/api/signal".equals(uri.getPath()))) {
                throw new IllegalArgumentException("invalid signaling endpoint");
            }
            // Reached only after the checks; a MalformedURLException here, like a
            // URISyntaxException, becomes IllegalArgumentException.
            this.endpoint = uri.toURL();
        } catch (java.net.URISyntaxException | java.net.MalformedURLException e) {
            throw new IllegalArgumentException("invalid signaling endpoint", e);
        }
    }

    /**
     * An IOException reaches the caller unwrapped and unchecked; the size check's
     * IllegalArgumentException passes through as it is.
     */
    public SignalingHttpResponse post(byte[] bytes) {
        try {
            return send(bytes);
        } catch (java.io.IOException e) {
            // Kotlin declares no checked exceptions: the IOException reaches the caller as it is.
            throw sneakyThrow(e);
        }
    }

    SignalingHttpResponse send(byte[] bytes) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        // Redirects are not followed, so the request only goes to the checked endpoint.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Sends a Content-Length of bytes.length and streams without buffering the body; writing a
        // different number of bytes fails.
        connection.setFixedLengthStreamingMode(bytes.length);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Cache-Control", "no-store");
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(bytes);
            }
            int status = connection.getResponseCode();
            // A non-2xx body comes from the error stream, which can be null; the body then stays
            // empty.
            InputStream stream = status >= 200 && status <= 299 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = new byte[0];
            if (stream != null) {
                try (InputStream input = stream) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = input.read(chunk)) >= 0) {
                        // Checked before each write, so the buffer never grows past the limit; a
                        // larger response throws instead of being cut short.
                        if (buffer.size() + read > 528384) throw new IllegalArgumentException("signaling response is too large");
                        buffer.write(chunk, 0, read);
                    }
                    // Clears the read buffer; skipped when the size check throws.
                    Arrays.fill(chunk, (byte) 0);
                    body = buffer.toByteArray();
                }
            }
            String type = connection.getContentType();
            // A missing content type becomes an empty string, never null.
            return new SignalingHttpResponse(type == null ? "" : type, status, body);
        } finally {
            // Runs on every path, also when the write or the size check throws.
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves as it is and the declared return is never
        // reached.
        throw (T) thrown;
    }
}
