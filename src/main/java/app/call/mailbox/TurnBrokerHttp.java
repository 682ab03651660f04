package app.call.mailbox;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The TURN broker transport: POSTs {"consent":true} (ConsentRequestBody) to the https endpoint on
 * the mailbox's OkHttp client and maps the reply to a body or a failure (status and Retry-After
 * through CallProtocol.turnFailureFor; a non-JSON, empty or over-4096-byte body is an invalid
 * response). The kind-18 branch of the parked app.renbero.delivery2.ByteToStringMapper.
 */
public final class TurnBrokerHttp implements Function1 {
    @Override
    public Object invoke(Object value) {
        try {
            URI uri = (URI) value;
            Intrinsics.checkNotNullParameter(uri, "it");
            // The shared client, created the first time it is read.
            OkHttpClient httpClient = (OkHttpClient) CallMailboxClients.lazyValue.getValue();
            // Any scheme other than https is rejected before a request is built.
            if (!Intrinsics.areEqual(uri.getScheme(), "https")) {
                // Raised inside the outer try and passed on unchanged by sneakyThrow.
                throw new IllegalArgumentException("Failed requirement.");
            }
            Request.Builder builder = new Request.Builder();
            builder.url(uri.toString());
            builder.header("Accept", "application/json");
            // no-store keeps caches along the way from holding broker replies.
            builder.header("Cache-Control", "no-store");
            builder.method("POST", new ConsentRequestBody());
            // execute blocks until the headers arrive, so invoke needs a background thread.
            Response execute = httpClient.newCall(builder.build()).execute();
            Object brokerResult;
            try {
                // An HTTP status that maps to a failure, including its first Retry-After header,
                // wins over any body.
                TurnBrokerFailure turnFailureFor = CallProtocol.turnFailureFor(execute.code(),
                        (String) CollectionsKt.firstOrNull(execute.headers("Retry-After")));
                if (turnFailureFor != null) {
                    brokerResult = new TurnBrokerHttpResultFailed(turnFailureFor);
                } else {
                    ResponseBody responseBody = execute.body();
                    if (responseBody == null) {
                        brokerResult = CallMailboxClients.newRetryPolicy();
                    } else {
                        // The subtype must be exactly "json": application/json; charset=utf-8
                        // passes, but application/problem+json does not.
                        MediaType contentType = responseBody.contentType();
                        // Only an application/json body is read; a missing body or another type
                        // falls to the retry policy.
                        if (!Intrinsics.areEqual(contentType != null ? contentType.type() : null, "application")
                                || !contentType.subtype().equals("json")) {
                            brokerResult = CallMailboxClients.newRetryPolicy();
                        } else {
                            InputStream inputStream = responseBody.byteStream();
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                byte[] bArr = new byte[1024];
                                try {
                                    // Read the body, giving up once it exceeds 4096 bytes.
                                    while (true) {
                                        // Asks for at most one byte beyond the 4096-byte limit, so
                                        // going over the limit is detected without reading the
                                        // whole stream.
                                        int read = inputStream.read(bArr, 0, Math.min(1024, 4097 - byteArrayOutputStream.size()));
                                        // End of stream within the limit: the bytes read so far
                                        // become the body.
                                        if (read < 0) {
                                            byte[] body = byteArrayOutputStream.toByteArray();
                                            Intrinsics.checkNotNullExpressionValue(body, "toByteArray(...)");
                                            brokerResult = new TurnBrokerHttpResultBody(body);
                                            break;
                                        }
                                        // Size is at most 4096 before each read, so the requested
                                        // length is at least 1 and read returns data or -1.
                                        byteArrayOutputStream.write(bArr, 0, read);
                                        // Going over 4096 means a 4097th byte arrived. A body of
                                        // exactly 4096 bytes ends at -1 and is kept.
                                        if (byteArrayOutputStream.size() > 4096) {
                                            brokerResult = CallMailboxClients.newRetryPolicy();
                                            break;
                                        }
                                    }
                                } finally {
                                    // Runs on both exit paths of the read loop.
                                    t6.l_2.o(bArr);
                                }
                            } catch (Throwable th2) {
                                // Closes the stream and adds any failure from closing as
                                // suppressed to th2.
                                kotlin.io.CloseableKt.closeFinally(inputStream, th2);
                                throw th2;
                            }
                            // Closed here only on the path where the read loop finished without
                            // throwing.
                            inputStream.close();
                        }
                    }
                }
            } catch (Throwable th) {
                // On failure the response is closed with the error attached and the error is
                // rethrown; on success it is closed below.
                kotlin.io.CloseableKt.closeFinally(execute, th);
                throw th;
            }
            execute.close();
            return brokerResult;
        } catch (Throwable undeclared) {
            // An IOException from execute or read leaves invoke unwrapped, although
            // Function1.invoke declares none.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves as it is. The return type only lets
        // callers write throw.
        throw (T) thrown;
    }
}
