/*
 * Supplies a three-argument callback whose behavior is fixed by an integer chosen at construction.
 * Each call of d picks a branch by that integer, casts its arguments, null-checks the first, and
 * then either draws one hard-coded text label through b4_2.b or calls S on the second argument
 * instead. Whether it draws or skips depends only on bits of the third argument, tested by P.
 * Every branch returns kotlin.Unit.INSTANCE, so callers get no result beyond the side effect.
 * Labels repeat across indexes, so the index, not the text, identifies a case.
 */
package app.renbero.chat;

import B0.b4_2;
import E0.o_2;
import H6.f_2;
import kotlin.jvm.internal.Intrinsics;
import m0.V_2;

/** Button content lambdas: each case index draws one text label. */
public final class ButtonLabelLambda implements f_2 {
    /**
     * Selects the label branch in d and never changes after construction, so one instance always
     * draws the same label; any value outside 0 to 28 falls to the default branch.
     */
    public final int caseIndex;
    /**
     * All 30 branches follow the same steps in the same order: arg0 and arg1 must be of types V_2
     * and o_2, and arg2 must be a non-null Integer, or the casts and unboxing throw before
     * anything is drawn.
     */
    @Override public final Object d(Object arg0, Object arg1, Object arg2) { switch (caseIndex) {
        case 0: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            // Unboxing a null arg2 throws NullPointerException here, before the receiver check
            // below runs.
            int $changed = (Integer) arg2;
            // A null receiver throws here, with the receiver name in the message, so neither P nor
            // the label call is reached.
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            // P receives bit 0 of $changed and whether the 0x11 bits differ from exactly 16. For
            // $changed = 16 it gets 0 and false, for $changed = 17 it gets 1 and true, and for
            // $changed = 0 it gets 0 and true. The branch takes the S path only when P returns
            // false.
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                // With P false the label call is skipped entirely and only S runs.
                $composer.S();
            }
            else {
                // Only the first argument differs between branches. The other seventeen arguments,
                // including 0x6 and 0x1FFFE, are the same constants in every case, so changing one
                // of them here changes just this label's call.
                b4_2.b("Wipe everything", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            // Returned on both the drawing and the skipping path, so a caller cannot tell from the
            // result which one ran.
            return kotlin.Unit.INSTANCE;
        }
        // Cases 0, 8, 9, 11, 13, 15, 19, 20, 21 and 28 check the receiver under the name
        // "$this$TextButton". Cases 2, 3 and 4 use "$this$OutlinedButton", and the rest use
        // "$this$Button". The name is only a string passed to Intrinsics.checkNotNullParameter; the code path is otherwise
        // identical.
        case 1: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            // This is the same bit test as in case 0. An odd $changed always passes 1 as the first
            // argument to P, whatever its other bits are.
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Start mesh", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 2: {
            V_2 $this$OutlinedButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$OutlinedButton, "$this$OutlinedButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Cases 2 to 4 go through the same b4_2.b call with the same constants as every
                // other branch; nothing in this method draws them differently from the rest.
                b4_2.b("Stop", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 3: {
            V_2 $this$OutlinedButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$OutlinedButton, "$this$OutlinedButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Cases 3 and 4 differ only in their label text; both check the receiver under the
                // same name.
                b4_2.b("Copy FP", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 4: {
            V_2 $this$OutlinedButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$OutlinedButton, "$this$OutlinedButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Copy peer FP", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 5: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Send public", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 6: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Send private", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 7: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // The label ends with a single ellipsis character rather than three periods, so
                // the string is 11 characters long.
                b4_2.b("Panic wipe…", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 8: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Case 8 draws an English cancel label, while cases 11, 13 and 28 share a
                // different, non-English one. They are separate indexes, so editing one leaves the
                // others as they are.
                b4_2.b("Cancel", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 9: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // The leading arrow is an ordinary character inside the literal and is drawn as
                // part of the text.
                b4_2.b("← Back to app", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 10: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Case 10 and case 21 draw the same text. Case 10 checks its receiver as
                // $this$Button and case 21 as $this$TextButton, so the two differ only by index
                // and that name string.
                b4_2.b("Отозвать", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 11: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 12: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Коды совпадают", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 13: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Cases 11, 13 and 28 are identical in every step, including the receiver name and
                // the label.
                b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 14: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Обновить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 15: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Выйти", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 16: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Отменить сброс", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 17: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Each label is a literal in its own branch, so renaming or translating a button
                // means editing the string in that case, and in every duplicate case that should
                // match it.
                b4_2.b("Подключить это устройство", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 18: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Загрузить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 19: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Переименовать", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 20: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Сделать root", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 21: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // This is the second branch with this exact label; see case 10.
                b4_2.b("Отозвать", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 22: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Сканировать QR запроса", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 23: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Сравнить и подключить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 24: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Сохранить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 25: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Each $this$Button branch differs from its neighbors only in the label literal,
                // so the index order is the only thing tying a caller to a particular text.
                b4_2.b("Загрузить и применить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 26: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Синхронизировать", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 27: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Синхронизировать историю", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        case 28: {
            V_2 $this$TextButton = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
        // Handles index 29 and every other unlisted value, including negatives and anything above
        // 29. An out-of-range index therefore draws this label rather than failing.
        default: {
            V_2 $this$Button = (V_2) arg0;
            o_2 $composer = (o_2) arg1;
            int $changed = (Integer) arg2;
            Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
            if (!$composer.P($changed & 1, ($changed & 0x11) != 16)) {
                $composer.S();
            }
            else {
                // Apart from being reached by every unlisted index, this branch matches the
                // $this$Button cases step for step.
                b4_2.b("Синхронизировать файлы", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0x6, 0, 0x1FFFE);
            }
            return kotlin.Unit.INSTANCE;
        }
    } }

    /**
     * Stores the index without checking its range. Unlisted values are only caught later, in d,
     * where they fall to the default branch.
     */
    public ButtonLabelLambda(int caseIndex) {
        this.caseIndex = caseIndex;
    }
}
