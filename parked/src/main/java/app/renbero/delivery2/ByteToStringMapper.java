/*
 * Maps one argument to a result chosen by kind, a fixed selector set at construction. Kinds 0-2
 * derive text from peer or outbox records, kinds 3-15 and any unlisted value render a byte as hex,
 * and 16-17 test file names. Kind 18 performs an HTTPS POST and wraps the response as a failure, a
 * retry policy or a capped body. Any Throwable is rethrown unchanged through sneakyThrow.
 */
package app.renbero.delivery2;

import H6.Function1;

import I6.Intrinsics;

import O5.g6;

import P4.OutboxEntry;

import app.renbero.protocol.HexKt;

import app.call.mailbox.CallMailboxClients;
import app.call.mailbox.CallProtocol;
import app.call.mailbox.ConsentRequestBody;
import app.call.mailbox.TurnBrokerFailure;
import app.call.mailbox.TurnBrokerHttpResultBody;
import app.call.mailbox.TurnBrokerHttpResultFailed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ByteToStringMapper implements Function1 {

    public final int kind;

    public ByteToStringMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    PeerRecord h0Var = (PeerRecord) obj;
                    Intrinsics.checkNotNullParameter(h0Var, "it");
                    String str = h0Var.displayName;
                    // Returns null both for a missing display name and for one whose processed
                    // form is empty.
                    if (str != null) {
                        String trimmed = Q6.l_2.b0(str).toString();
                        if (trimmed != null && trimmed.length() > 0) {
                            return trimmed;
                        }
                    }
                    return null;
                case 1:
                    PeerRecord h0Var2 = (PeerRecord) obj;
                    Intrinsics.checkNotNullParameter(h0Var2, "it");
                    String hex = HexKt.toHex(h0Var2.peerId);
                    // Locale.ROOT keeps the lowercasing free of device-specific case rules.
                    Locale locale = Locale.ROOT;
                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    String lowerCase = hex.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    return lowerCase;
                case 2:
                    return HexKt.toHex(((OutboxEntry) obj).peerId);
                case 7:
                    Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Only checks the argument is non-null; the result is a fresh Object on every
                    // call.
                    return new Object();
                case 10:
                    byte charValue = ((Byte) obj).byteValue();
                    // Masking with 255 stops negative bytes from indexing below 0. For example,
                    // byte -1 gives 255, so 255>>4 = 15 and 255&15 = 15 produce "ff", while byte
                    // 10 produces "0a".
                    return "" + "0123456789abcdef".charAt((charValue & 255) >> 4) + "0123456789abcdef".charAt(charValue & 15);
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                default:
                    // The unsigned value is rendered in base 16 before going to Q6.l_2.N with 2.
                    // For example, byte -1 gives "ff" and byte 10 gives "a".
                    int i = ((Byte) obj).byteValue() & 255;
                    g6.a(16);
                    String num = Integer.toString(i, 16);
                    Intrinsics.checkNotNullExpressionValue(num, "toString(...)");
                    return Q6.l_2.N(2, num);
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                    // For a negative Byte, %x formats the value plus 256, so -1 gives "ff" and 5
                    // gives "05". The copied one-element array is just the varargs argument.
                    return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
                case 5:
                    // Same as above in uppercase, so -1 gives "FF".
                    return String.format("%02X", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
                case 16:
                    String obj2 = ((Path) obj).getFileName().toString();
                    Pattern compile = Pattern.compile("[0-9a-f]{64}\\.lock");
                    Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                    Intrinsics.checkNotNullParameter(obj2, "input");
                    // matches() must cover the whole name, so it is true only for exactly 64
                    // lowercase hex characters followed by ".lock". The pattern is compiled on
                    // every call.
                    return compile.matcher(obj2).matches();
                case 17:
                    return Q6.s_2.i(((Path) obj).getFileName().toString(), ".cmj", false);
                case 18:
                    URI uri = (URI) obj;
                    Intrinsics.checkNotNullParameter(uri, "it");
                    j7.o_2 httpClient = (j7.o_2) CallMailboxClients.lazyValue.getValue();
                    Intrinsics.checkNotNullParameter(httpClient, "http");
                    // Any scheme other than https fails before a request is built.
                    if (!Intrinsics.areEqual(uri.getScheme(), "https")) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    A.i builder = new A.i(17);
                    String uri2 = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(uri2, "toString(...)");
                    builder.U(uri2);
                    builder.C("Accept", "application/json");
                    builder.C("Cache-Control", "no-store");
                    builder.F("POST", new ConsentRequestBody());
                    r.O_2 request = builder.l();
                    j7.s_2 execute = new n7.h_2(httpClient, request).e();
                    Object brokerResult;
                    try {
                        // A non-null failure from CallProtocol.turnFailureFor, computed from the
                        // response and its first Retry-After value, takes priority over any body.
                        TurnBrokerFailure turnFailureFor = CallProtocol.turnFailureFor(execute.x, (String) t6.m_2.R(execute.A.h("Retry-After")));
                        if (turnFailureFor != null) {
                            brokerResult = new TurnBrokerHttpResultFailed(turnFailureFor);
                        } else {
                            j7.u_2 responseBody = execute.B;
                            if (responseBody == null) {
                                brokerResult = CallMailboxClients.newRetryPolicy();
                            } else {
                                j7.m_2 contentType = responseBody.c();
                                // Both a missing content type and any type other than
                                // application/json lead to a retry policy instead of reading the
                                // body.
                                if (!Intrinsics.areEqual(contentType != null ? contentType.b : null, "application") || !contentType.c.equals("json")) {
                                    brokerResult = CallMailboxClients.newRetryPolicy();
                                } else {
                                    InputStream inputStream = responseBody.d().K();
                                    try {
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        byte[] bArr = new byte[1024];
                                        try {
                                            // Read the body, giving up once it exceeds 4096 bytes.
                                            while (true) {
                                                // Each read asks for at most 4097 minus the bytes
                                                // already held. After four full reads (4096 bytes)
                                                // only 1 more byte is requested: if it arrives the
                                                // size becomes 4097 and the result is a retry
                                                // policy, and if the stream ends the 4096-byte body
                                                // is kept.
                                                int read = inputStream.read(bArr, 0, Math.min(1024, 4097 - byteArrayOutputStream.size()));
                                                if (read < 0) {
                                                    byte[] body = byteArrayOutputStream.toByteArray();
                                                    Intrinsics.checkNotNullExpressionValue(body, "toByteArray(...)");
                                                    brokerResult = new TurnBrokerHttpResultBody(body);
                                                    break;
                                                }
                                                byteArrayOutputStream.write(bArr, 0, read);
                                                if (byteArrayOutputStream.size() > 4096) {
                                                    brokerResult = CallMailboxClients.newRetryPolicy();
                                                    break;
                                                }
                                            }
                                        } finally {
                                            t6.l_2.o(bArr);
                                        }
                                    } catch (Throwable th2) {
                                        // On failure, the stream and the throwable go to O5.d0_2.a
                                        // before rethrowing. On success, the stream is closed
                                        // explicitly below.
                                        O5.d0_2.a(inputStream, th2);
                                        throw th2;
                                    }
                                    inputStream.close();
                                }
                            }
                        }
                    } catch (Throwable th) {
                        O5.d0_2.a(execute, th);
                        throw th;
                    }
                    // The response is closed only after the body has been fully read or abandoned.
                    execute.close();
                    return brokerResult;
            }
        } catch (Throwable undeclared) {
            // Every Throwable is rethrown as-is, checked or not, because Function1.invoke declares
            // no checked exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable propagates. The
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
