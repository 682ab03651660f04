/*
 * Callback that replaces one entry of a list held in $listState with the string it receives. It
 * builds a new list rather than changing the current one in place.
 */
package app.renbero.ui;

import java.util.ArrayList;
import java.util.List;

public final class TruncatedListSetter implements H6.c_2 {
    public final E0.Z_2 $listState;
    public final int $index;

    public TruncatedListSetter(E0.Z_2 listState, int index) {
        this.$listState = listState;
        this.$index = index;
    }

    @Override
    public final Object c(Object obj) {
        String value = (String) obj;
        E0.Z_2 listState = this.$listState;
        // An ArrayList is built from the current value and stored back below, so the state gets a
        // new object.
        ArrayList list = t6.m_2.a0((List) listState.getValue());
        // The received value and 160 are passed to Q6.l_2.Z, and its result is what goes into the
        // list.
        String truncated = Q6.l_2.Z(160, value);
        // ArrayList.set throws IndexOutOfBoundsException when $index is not below the current list
        // size.
        list.set(this.$index, truncated);
        listState.setValue(list);
        return kotlin.Unit.INSTANCE;
    }
}
