/*
 * HTTP request body that always carries the fixed JSON {"consent":true}. It encodes the text once
 * in the constructor and passes length, type and writing on to that stored body.
 */
package app.call.mailbox;

import kotlin.text.Charsets;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;
import java.nio.charset.Charset;

public final class ConsentRequestBody extends RequestBody {
    public final RequestBody payload;

    public ConsentRequestBody() {
        MediaType mediaType = MediaType.get("application/json");
        // The media type's charset parameter, or null where it has none or names no known charset.
        Charset charset = mediaType.charset(null);
        // Plain application/json has no charset parameter, so this branch runs. It falls back to
        // UTF-8 and adds that charset to the media type.
        if (charset == null) {
            charset = Charsets.UTF_8;
            String typeWithCharset = mediaType + "; charset=utf-8";
            mediaType = null;
            try {
                // If the extended type fails to parse, mediaType stays null and the body is sent
                // with no content type.
                mediaType = MediaType.get(typeWithCharset);
            } catch (IllegalArgumentException e) {
                // left without a media type
            }
        }
        // With UTF-8 this encodes to 16 bytes.
        byte[] bytes = "{\"consent\":true}".getBytes(charset);
        this.payload = RequestBody.create(bytes, mediaType);
    }

    @Override
    public long contentLength() throws IOException {
        // Equals the encoded byte count, 16 with UTF-8.
        return this.payload.contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.payload.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        this.payload.writeTo(sink);
    }
}
