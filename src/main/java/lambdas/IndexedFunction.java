package lambdas;

import app.chat.RankedValue;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import kotlin.jvm.functions.Function1;

/** The line lambdas of the later ranked store, one class chosen by kind (compiler-made lambda bag). */
public final class IndexedFunction implements Function1 {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 18: {
                // RecordStore's line, the one its reader takes: v1|<rank>|<32 hex id>|<base64 text>.
                RankedValue record = (RankedValue) value;
                return "v1|" + record.rank + "|" + record.idHex + "|"
                        + Base64.getEncoder().encodeToString(record.value.getBytes(StandardCharsets.UTF_8));
            }
            default:
                throw new IllegalStateException("no line lambda " + this.kind);
        }
    }
}
