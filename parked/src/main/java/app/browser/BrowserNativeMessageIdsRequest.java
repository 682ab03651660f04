package app.browser;

import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.internal.RequestFields;
import app.circle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;

public final class BrowserNativeMessageIdsRequest
implements H6.c_2 {
    public final int variant;
    public final byte[] readToken;
    public final ArrayList<String> messageIds;

    /**
     * Arguments come in the order variant, messageIds, readToken.
     */
    public BrowserNativeMessageIdsRequest(int variant, ArrayList<String> messageIds, byte[] readToken) {
        super();
        this.variant = variant;
        this.readToken = readToken;
        this.messageIds = messageIds;
    }

    @Override
    public final Object c(Object o) {
        // The cast happens before the switch, so every variant requires a request argument.
        g7.s_2 request = (g7.s_2) o;
        switch (this.variant) {
            case 0: {
                // The token length is checked before any field is written, so a token that is not
                // 32 bytes leaves the request untouched.
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                RequestFields.put(request, "readToken", t6.l_2.x(this.readToken, new ValueFormatter(16)));
                ArrayList<String> arrayList = this.messageIds;
                ArrayList<g7.w> collection = new ArrayList<>();
                Iterator<String> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    g7.w messageId;
                    // A null id becomes the shared INSTANCE entry instead of being dropped. The
                    // array keeps one entry per id, in list order.
                    if (string == null) {
                        messageId = g7.o_2.INSTANCE;
                    } else {
                        messageId = new g7.l_2(string, true);
                    }
                    collection.add(messageId);
                }
                // An empty list still writes an empty messageIds array.
                request.a(new g7.d_2(collection), "messageIds");
                return s6.x_2.a;
            }
            // Differs from variant 0 only in the formatter applied to readToken.
            default: {
                if (this.readToken.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                RequestFields.put(request, "readToken", t6.l_2.x(this.readToken, new ByteToStringMapper(13)));
                ArrayList<String> arrayList = this.messageIds;
                ArrayList<g7.w> collection = new ArrayList<>();
                Iterator<String> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    g7.w messageId;
                    if (string == null) {
                        messageId = g7.o_2.INSTANCE;
                    } else {
                        messageId = new g7.l_2(string, true);
                    }
                    collection.add(messageId);
                }
                request.a(new g7.d_2(collection), "messageIds");
                return s6.x_2.a;
            }
        }
    }
}
