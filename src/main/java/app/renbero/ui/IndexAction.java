/*
 * Zero-argument action holding an index and a target whose required type depends on kind: a
 * Function1 for kind 0, and otherwise an E0.Z_2 holding a List. The removal path builds a new list
 * and stores it with setValue instead of changing the existing list.
 */
package app.renbero.ui;

import P5.V7_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * Action bound to a list index: kind 0 passes the index to a callback,
 * any other kind removes the entry at that index from a list state.
 */
public final class IndexAction implements Function0 {
    public final int kind;
    public final Object target;
    public final int index;

    public IndexAction(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    Integer boxedIndex = index;
                    ((Function1) this.target).invoke(boxedIndex);
                    return Unit.INSTANCE;
                }
            default:
                {
                    E0.Z_2 state = (E0.Z_2) this.target;
                    Iterable value = (List) state.getValue();
                    // Copies every element except the one at position index. For example, [a, b,
                    // c] with index 1 becomes [a, c]. An index outside 0..size-1 keeps all
                    // elements but still stores a new list.
                    ArrayList list = new ArrayList<>();
                    int i = 0;
                    for (Object item : value) {
                        int next = i + 1;
                        // i starts at 0 and only grows, so this branch runs only if i overflows
                        // past Integer.MAX_VALUE.
                        if (i < 0) {
                            V7_2.m();
                            throw null;
                        }
                        if (i != index) {
                            list.add(item);
                        }
                        i = next;
                    }
                    state.setValue(list);
                    return Unit.INSTANCE;
                }
        }
    }
}
