/*
 * Forwards a list, a title and a completion function to one of two composables picked by kind: 0
 * calls SettingsScreen.choiceGroup and any other value calls PeerListScreen.PeerList.
 */
package app.renbero.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import views.PeerListScreen;

import java.util.List;

public final class ListDelegate implements Function2 {
    public final int kind;
    public final List items;
    public final String title;
    public final Function1 onDone;

    public ListDelegate(List items, String title, Function1 onDone, int flags, int kind) {
        this.kind = kind;
        this.items = items;
        this.title = title;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int kind = this.kind;
        E0.o_2 composer = (E0.o_2) first;
        ((Integer) second).intValue();
        switch (kind) {
            case 0: {
                int updateChangedFlags = E0.b_2.A(385);
                SettingsScreen.choiceGroup(this.items, this.title, this.onDone, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = E0.b_2.A(1);
                PeerListScreen.PeerList(this.items, this.title, this.onDone, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
