/*
 * Packs every argument of one AccountScreenKt.SettingsSections call into final fields, then
 * replays that call each time f runs with a composer. Construction fixes all values and f only
 * reads fields, so the same instance can be invoked repeatedly and always renders from the
 * captured lists, callbacks and flags.
 */
package app.renbero.ui;

import app.renbero.metrics.CallMetrics;
import app.renbero.metrics.CallMetrics2;
import app.renbero.shared.ui.TypographyFontFamily;

import java.util.ArrayList;
import java.util.List;

public final class ComposeListContent implements H6.e_2 {
    public final CallMetrics2 metrics;
    /**
     * Stored as Object although the constructor takes a List; f casts it back to List, so anything
     * placed here must remain a List.
     */
    public final Object overline;
    public final H6.a_2 onBack;
    public final H6.c_2 onSelect;
    public final List cards;
    public final List supportDraft;
    public final List supportScreenPhase;
    public final ArrayList recoveryActions;
    public final TypographyFontFamily fontFamily;
    public final int selectedIndex;
    public final CallMetrics callMetrics;
    public final boolean expanded;
    public final H6.c_2 onToggle;
    public final H6.a_2 onOpen;
    public final H6.c_2 onValueChange;
    public final H6.c_2 onUpdate;
    public final H6.c_2 onApply;
    public final H6.c_2 onCommit;
    public final H6.a_2 onReset;
    public final H6.a_2 close;
    public final boolean fullScreen;

    /**
     * The trailing changed argument is not stored; f passes E0.b_2.A(1) as the flags instead,
     * whatever value the caller gave here.
     */
    public ComposeListContent(CallMetrics2 callMetrics2, List overline, H6.a_2 function0, H6.c_2 function1, List list, List list2, List list3, ArrayList arrayList, TypographyFontFamily typographyFontFamily, int i, CallMetrics callMetrics, boolean z, H6.c_2 function12, H6.a_2 function02, H6.c_2 function13, H6.c_2 function14, H6.c_2 function15, H6.c_2 function16, H6.a_2 function03, H6.a_2 function04, boolean z2, int changed) {
        this.metrics = callMetrics2;
        this.overline = overline;
        this.onBack = function0;
        this.onSelect = function1;
        this.cards = list;
        this.supportDraft = list2;
        this.supportScreenPhase = list3;
        this.recoveryActions = arrayList;
        this.fontFamily = typographyFontFamily;
        this.selectedIndex = i;
        this.callMetrics = callMetrics;
        this.expanded = z;
        this.onToggle = function12;
        this.onOpen = function02;
        this.onValueChange = function13;
        this.onUpdate = function14;
        this.onApply = function15;
        this.onCommit = function16;
        this.onReset = function03;
        this.close = function04;
        this.fullScreen = z2;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        ((Integer) obj2).intValue();
        // obj2 is unboxed but not used, so every invocation passes the same flags, derived from
        // the constant 1.
        int changedFlags = E0.b_2.A(1);
        // Arguments go out in the same order the constructor received them, with the composer from
        // obj and the computed flags appended last.
        AccountScreenKt.SettingsSections(this.metrics, (List) this.overline, this.onBack, this.onSelect, this.cards, this.supportDraft, this.supportScreenPhase, this.recoveryActions, this.fontFamily, this.selectedIndex, this.callMetrics, this.expanded, this.onToggle, this.onOpen, this.onValueChange, this.onUpdate, this.onApply, this.onCommit, this.onReset, this.close, this.fullScreen, composer, changedFlags);
        return s6.x_2.a;
    }
}
