/*
 * Builds a button label from a title, an optional check mark and a count read from the poll's
 * counts list, then emits it as one text.
 */
package app.renbero.ui;

import java.util.ArrayList;

import app.chat.action.ResolvedConversationPoll;

public final class LabeledCountButton implements H6.f_2 {
    public final int label;
    public final ResolvedConversationPoll onClick;
    public final Integer selectedIndex;
    public final String title;

    public LabeledCountButton(Integer selectedIndex, int label, String title, ResolvedConversationPoll onClick) {
        this.selectedIndex = selectedIndex;
        this.label = label;
        this.title = title;
        this.onClick = onClick;
    }

    @Override
    public final Object d(Object scopeArg, Object composerArg, Object changedArg) {
        m0.V_2 rowScope = (m0.V_2) scopeArg;
        E0.o_2 composer = (E0.o_2) composerArg;
        int changed = (Integer) changedArg;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rowScope, "$this$OutlinedButton");
        if (composer.P(changed & 1, (changed & 17) != 16)) {
            StringBuilder sb = new StringBuilder();
            Integer selected = this.selectedIndex;
            int index = this.label;
            // The check mark appears only when selectedIndex is non-null and equals label. For
            // example, selectedIndex 2, label 2, title "Yes" and counts [5, 3, 7] give "✓ Yes ·
            // 7".
            if (selected != null && selected.intValue() == index) {
                sb.append("✓ ");
            }
            sb.append(this.title).append(" · ");
            // Out-of-range indexes count as zero.
            ArrayList counts = this.onClick.counts;
            // Each entry is cast to Number, so counts must hold numeric values. Label -1, or label
            // 3 against a three-element list, shows 0.
            sb.append(((Number) (index >= 0 && index < counts.size() ? counts.get(index) : Integer.valueOf(0))).intValue());
            String string = sb.toString();
            B0.b4_2.b(string, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
