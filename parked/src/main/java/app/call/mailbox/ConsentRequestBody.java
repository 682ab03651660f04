package app.call.mailbox;

import P5.s6_2;
import P5.u6_2;
import kotlin.text.Charsets;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Request body whose content is the fixed JSON text {"consent":true}, built once in the
 * constructor and held in payload.
 */
public final class ConsentRequestBody extends u6_2 {
    public final j7.q_2 payload;

    public ConsentRequestBody() {
        Pattern typePattern = j7.m_2.e;
        j7.m_2 mediaType = s6_2.a("application/json");
        Charset defaultCharset = Charsets.UTF_8;
        String[] parameters = mediaType.d;
        // Index of the last parameter name when names sit at even indexes; with no parameters the
        // lookup below is skipped and charsetName stays null.
        int lastNameIndex = O5.C_2.a(0, parameters.length - 1, 2);
        String charsetName;
        // Parameters are stored as name/value pairs; find the value of "charset".
        lookup: {
            if (lastNameIndex >= 0) {
                int i = 0;
                while (true) {
                    if (Q6.s_2.j(parameters[i], "charset")) {
                        i++;
                        charsetName = parameters[i];
                        break lookup;
                    }
                    if (i == lastNameIndex) {
                        break;
                    }
                    i += 2;
                }
            }
            charsetName = null;
        }
        Charset charset;
        if (charsetName != null) {
            try {
                charset = Charset.forName(charsetName);
            } catch (IllegalArgumentException e) {
                charset = null;
            }
        } else {
            charset = null;
        }
        // An absent or unrecognised charset falls back to UTF-8 and appends "; charset=utf-8" to
        // the media type; if that string fails to parse, mediaType stays null.
        if (charset == null) {
            charset = Charsets.UTF_8;
            Pattern fallbackPattern = j7.m_2.e;
            String typeWithCharset = mediaType + "; charset=utf-8";
            mediaType = null;
            try {
                mediaType = s6_2.a(typeWithCharset);
            } catch (IllegalArgumentException e) {
                // left without a media type
            }
        }
        // For this ASCII-only text the encoded length is 16 bytes under UTF-8.
        byte[] bytes = "{\"consent\":true}".getBytes(charset);
        int length = bytes.length;
        k7.b_2.c(bytes.length, 0, length);
        this.payload = new j7.q_2(mediaType, length, bytes);
    }

    @Override
    public long a() {
        return this.payload.b;
    }

    @Override
    public j7.m_2 b() {
        return this.payload.a;
    }

    @Override
    public void c(w7.n_2 sink) {
        this.payload.c(sink);
    }
}
