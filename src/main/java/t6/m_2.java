package t6;

import java.util.ArrayList;
import java.util.List;

/** Kotlin's CollectionsKt under the name the decompiled code uses; only the members it calls. */
public final class m_2 {
    private m_2() {}

    /** toList() */
    public static List Z(Iterable items) {
        List out = new ArrayList();
        for (Object item : items) out.add(item);
        return out;
    }
}
