/*
 * Supplies composable label content for buttons and list headers. d receives a scope, a composer
 * and a boxed change mask, and the _switch_field value fixed at construction picks the single
 * branch that runs. Every branch null-checks its scope and asks the composer, through P, whether
 * to draw. It then either calls B0.b4_2.b with the label text or calls S on the composer. A given
 * instance therefore always shows the same label, and a different label needs a different
 * _switch_field value.
 */
package app.renbero.ui;

import P5.j8_2;

/**
 * Label content for buttons and list section headers, chosen by {@code _switch_field}.
 */
public final class ButtonLabelContent implements H6.f_2 {
    /**
     * Values 0 to 28 select their own case. Every other value, negatives included, falls to the
     * default list-header branch; for example 29 and -1 both reach it.
     */
    public final int _switch_field;

    public ButtonLabelContent(int i) {
        this._switch_field = i;
    }

    /**
     * Returns kotlin.Unit.INSTANCE on every path, whether or not it drew anything. The scope's
     * runtime type must match the branch: cases 0 to 27 cast it to m0.V_2 and the rest cast it to
     * o0.b_2, so a mismatch throws ClassCastException. changed must be a non-null Integer, or
     * unboxing fails before any drawing.
     */
    @Override
    public final Object d(Object scope, Object composer, Object changed) {
        // Each branch checks its scope and returns kotlin.Unit.INSTANCE. Cases 0 to 14 draw a literal label.
        // Cases 15 to 27 load the label from a resource id with the composer. The two cases from
        // 28 on are list items with their own text style and padding.
        switch (this._switch_field) {
            // Text-button label reading "Delete from cloud". Case 13 shows the same text, but its
            // null check names a Button scope.
            case 0:
                m0.V_2 $this$TextButton = (m0.V_2) scope;
                E0.o_2 $composer = (E0.o_2) composer;
                int $changed = ((Integer) changed).intValue();
                // checkNotNullParameter throws when the scope is null. The string is only the
                // parameter name reported in that error, so it does not change what is drawn.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
                // P receives $changed & 1 and whether $changed & 17 differs from 16. For example,
                // changed 16 gives 16 & 17 = 16, so the second argument is false, while changed 0
                // gives 0 and changed 17 gives 17, both true.
                if ($composer.P($changed & 1, ($changed & 17) != 16)) {
                    // The literal text goes straight to B0.b4_2.b, and all other arguments match
                    // the other literal branches. Every literal branch passes 6 right after the
                    // composer, where the resource branches pass 0, so a new literal branch should
                    // copy this call as it stands.
                    B0.b4_2.b("Удалить из облака", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 6, 0, 131070);
                } else {
                    // When P returns false, S is called on the composer and no label is drawn for
                    // this pass.
                    $composer.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Save".
            case 1:
                m0.V_2 $this$Button = (m0.V_2) scope;
                E0.o_2 $composer2 = (E0.o_2) composer;
                int $changed2 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
                if ($composer2.P($changed2 & 1, ($changed2 & 17) != 16)) {
                    B0.b4_2.b("Сохранить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, 6, 0, 131070);
                } else {
                    $composer2.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Confirm code".
            case 2:
                m0.V_2 $this$Button2 = (m0.V_2) scope;
                E0.o_2 $composer3 = (E0.o_2) composer;
                int $changed3 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button2, "$this$Button");
                if ($composer3.P($changed3 & 1, ($changed3 & 17) != 16)) {
                    B0.b4_2.b("Подтвердить код", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer3, 6, 0, 131070);
                } else {
                    $composer3.S();
                }
                return kotlin.Unit.INSTANCE;
            // Text-button label "Start over".
            case 3:
                m0.V_2 $this$TextButton2 = (m0.V_2) scope;
                E0.o_2 $composer4 = (E0.o_2) composer;
                int $changed4 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton2, "$this$TextButton");
                if ($composer4.P($changed4 & 1, ($changed4 & 17) != 16)) {
                    B0.b4_2.b("Начать заново", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer4, 6, 0, 131070);
                } else {
                    $composer4.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Create with passkey"; case 5 is the matching "Sign in with passkey"
            // label.
            case 4:
                m0.V_2 $this$Button3 = (m0.V_2) scope;
                E0.o_2 $composer5 = (E0.o_2) composer;
                int $changed5 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button3, "$this$Button");
                if ($composer5.P($changed5 & 1, ($changed5 & 17) != 16)) {
                    B0.b4_2.b("Создать с passkey", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer5, 6, 0, 131070);
                } else {
                    $composer5.S();
                }
                return kotlin.Unit.INSTANCE;
            case 5:
                m0.V_2 $this$Button4 = (m0.V_2) scope;
                E0.o_2 $composer6 = (E0.o_2) composer;
                int $changed6 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button4, "$this$Button");
                if ($composer6.P($changed6 & 1, ($changed6 & 17) != 16)) {
                    B0.b4_2.b("Войти с passkey", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer6, 6, 0, 131070);
                } else {
                    $composer6.S();
                }
                return kotlin.Unit.INSTANCE;
            // Text-button label "Open full security console", the longest literal text in this
            // switch.
            case 6:
                m0.V_2 $this$TextButton3 = (m0.V_2) scope;
                E0.o_2 $composer7 = (E0.o_2) composer;
                int $changed7 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton3, "$this$TextButton");
                if ($composer7.P($changed7 & 1, ($changed7 & 17) != 16)) {
                    B0.b4_2.b("Открыть полную консоль безопасности", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer7, 6, 0, 131070);
                } else {
                    $composer7.S();
                }
                return kotlin.Unit.INSTANCE;
            // Text-button label "Cancel". Cases 11, 12 and 14 repeat it with identical code, so
            // editing the text here leaves those three unchanged.
            case 7:
                m0.V_2 $this$TextButton4 = (m0.V_2) scope;
                E0.o_2 $composer8 = (E0.o_2) composer;
                int $changed8 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton4, "$this$TextButton");
                if ($composer8.P($changed8 & 1, ($changed8 & 17) != 16)) {
                    B0.b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer8, 6, 0, 131070);
                } else {
                    $composer8.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Open account in browser".
            case 8:
                m0.V_2 $this$Button5 = (m0.V_2) scope;
                E0.o_2 $composer9 = (E0.o_2) composer;
                int $changed9 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button5, "$this$Button");
                if ($composer9.P($changed9 & 1, ($changed9 & 17) != 16)) {
                    B0.b4_2.b("Открыть аккаунт в браузере", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer9, 6, 0, 131070);
                } else {
                    $composer9.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Transfer".
            case 9:
                m0.V_2 $this$Button6 = (m0.V_2) scope;
                E0.o_2 $composer10 = (E0.o_2) composer;
                int $changed10 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button6, "$this$Button");
                if ($composer10.P($changed10 & 1, ($changed10 & 17) != 16)) {
                    B0.b4_2.b("Передать", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer10, 6, 0, 131070);
                } else {
                    $composer10.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label "Load".
            case 10:
                m0.V_2 $this$Button7 = (m0.V_2) scope;
                E0.o_2 $composer11 = (E0.o_2) composer;
                int $changed11 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button7, "$this$Button");
                if ($composer11.P($changed11 & 1, ($changed11 & 17) != 16)) {
                    B0.b4_2.b("Загрузить", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer11, 6, 0, 131070);
                } else {
                    $composer11.S();
                }
                return kotlin.Unit.INSTANCE;
            // A second copy of the "Cancel" text button from case 7. It is its own case value, so
            // it can be edited apart from cases 7, 12 and 14.
            case 11:
                m0.V_2 $this$TextButton5 = (m0.V_2) scope;
                E0.o_2 $composer12 = (E0.o_2) composer;
                int $changed12 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton5, "$this$TextButton");
                if ($composer12.P($changed12 & 1, ($changed12 & 17) != 16)) {
                    B0.b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer12, 6, 0, 131070);
                } else {
                    $composer12.S();
                }
                return kotlin.Unit.INSTANCE;
            case 12:
                m0.V_2 $this$TextButton6 = (m0.V_2) scope;
                E0.o_2 $composer13 = (E0.o_2) composer;
                int $changed13 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton6, "$this$TextButton");
                if ($composer13.P($changed13 & 1, ($changed13 & 17) != 16)) {
                    B0.b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer13, 6, 0, 131070);
                } else {
                    $composer13.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button variant of the "Delete from cloud" text from case 0. Each copy keeps its own
            // literal, so both must be edited to change that wording everywhere.
            case 13:
                m0.V_2 $this$Button8 = (m0.V_2) scope;
                E0.o_2 $composer14 = (E0.o_2) composer;
                int $changed14 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button8, "$this$Button");
                if ($composer14.P($changed14 & 1, ($changed14 & 17) != 16)) {
                    B0.b4_2.b("Удалить из облака", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer14, 6, 0, 131070);
                } else {
                    $composer14.S();
                }
                return kotlin.Unit.INSTANCE;
            // The last literal branch, again the "Cancel" text button; from case 15 on, no branch
            // contains literal text.
            case 14:
                m0.V_2 $this$TextButton7 = (m0.V_2) scope;
                E0.o_2 $composer15 = (E0.o_2) composer;
                int $changed15 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$TextButton7, "$this$TextButton");
                if ($composer15.P($changed15 & 1, ($changed15 & 17) != 16)) {
                    B0.b4_2.b("Отмена", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer15, 6, 0, 131070);
                } else {
                    $composer15.S();
                }
                return kotlin.Unit.INSTANCE;
            // From here through case 27 the text comes from j8_2.a, given a resource id and the
            // composer. The composer is used twice per branch: once to look up the text and once
            // to draw it.
            case 15:
                m0.V_2 $this$Button9 = (m0.V_2) scope;
                E0.o_2 $composer16 = (E0.o_2) composer;
                int $changed16 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button9, "$this$Button");
                if ($composer16.P($changed16 & 1, ($changed16 & 17) != 16)) {
                    // The slot right after the composer holds 0 in every resource branch instead
                    // of the literal branches' 6, and a new resource branch should keep 0.
                    B0.b4_2.b(j8_2.a(2131820612, $composer16), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer16, 0, 0, 131070);
                } else {
                    $composer16.S();
                }
                return kotlin.Unit.INSTANCE;
            // Outlined-button scope. Cases 20, 22, 24, 26 and 27 use it as well, while 15, 17, 18,
            // 19, 21, 23 and 25 name a Button scope; both kinds are cast to the same m0.V_2 type.
            case 16:
                m0.V_2 $this$OutlinedButton = (m0.V_2) scope;
                E0.o_2 $composer17 = (E0.o_2) composer;
                int $changed17 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton, "$this$OutlinedButton");
                if ($composer17.P($changed17 & 1, ($changed17 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820611, $composer17), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer17, 0, 0, 131070);
                } else {
                    $composer17.S();
                }
                return kotlin.Unit.INSTANCE;
            // Cases 17, 18 and 19 are Button labels that differ only in their resource id.
            case 17:
                m0.V_2 $this$Button10 = (m0.V_2) scope;
                E0.o_2 $composer18 = (E0.o_2) composer;
                int $changed18 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button10, "$this$Button");
                if ($composer18.P($changed18 & 1, ($changed18 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820628, $composer18), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer18, 0, 0, 131070);
                } else {
                    $composer18.S();
                }
                return kotlin.Unit.INSTANCE;
            // Each of cases 15 to 27 uses a different resource id, so no two of these branches
            // look up the same text.
            case 18:
                m0.V_2 $this$Button11 = (m0.V_2) scope;
                E0.o_2 $composer19 = (E0.o_2) composer;
                int $changed19 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button11, "$this$Button");
                if ($composer19.P($changed19 & 1, ($changed19 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820610, $composer19), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer19, 0, 0, 131070);
                } else {
                    $composer19.S();
                }
                return kotlin.Unit.INSTANCE;
            case 19:
                m0.V_2 $this$Button12 = (m0.V_2) scope;
                E0.o_2 $composer20 = (E0.o_2) composer;
                int $changed20 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button12, "$this$Button");
                if ($composer20.P($changed20 & 1, ($changed20 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820615, $composer20), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer20, 0, 0, 131070);
                } else {
                    $composer20.S();
                }
                return kotlin.Unit.INSTANCE;
            // Outlined-button label; it differs from case 16 only in its resource id and the name
            // in its null check.
            case 20:
                m0.V_2 $this$OutlinedButton2 = (m0.V_2) scope;
                E0.o_2 $composer21 = (E0.o_2) composer;
                int $changed21 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton2, "$this$OutlinedButton");
                if ($composer21.P($changed21 & 1, ($changed21 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820616, $composer21), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer21, 0, 0, 131070);
                } else {
                    $composer21.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label from its own resource id, built the same way as case 15.
            case 21:
                m0.V_2 $this$Button13 = (m0.V_2) scope;
                E0.o_2 $composer22 = (E0.o_2) composer;
                int $changed22 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button13, "$this$Button");
                if ($composer22.P($changed22 & 1, ($changed22 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820625, $composer22), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer22, 0, 0, 131070);
                } else {
                    $composer22.S();
                }
                return kotlin.Unit.INSTANCE;
            case 22:
                m0.V_2 $this$OutlinedButton3 = (m0.V_2) scope;
                E0.o_2 $composer23 = (E0.o_2) composer;
                int $changed23 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton3, "$this$OutlinedButton");
                if ($composer23.P($changed23 & 1, ($changed23 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820613, $composer23), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer23, 0, 0, 131070);
                } else {
                    $composer23.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label whose id is the lowest of the resource branches; the branch order does
            // not follow id order.
            case 23:
                m0.V_2 $this$Button14 = (m0.V_2) scope;
                E0.o_2 $composer24 = (E0.o_2) composer;
                int $changed24 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button14, "$this$Button");
                if ($composer24.P($changed24 & 1, ($changed24 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820608, $composer24), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer24, 0, 0, 131070);
                } else {
                    $composer24.S();
                }
                return kotlin.Unit.INSTANCE;
            case 24:
                m0.V_2 $this$OutlinedButton4 = (m0.V_2) scope;
                E0.o_2 $composer25 = (E0.o_2) composer;
                int $changed25 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton4, "$this$OutlinedButton");
                if ($composer25.P($changed25 & 1, ($changed25 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820626, $composer25), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer25, 0, 0, 131070);
                } else {
                    $composer25.S();
                }
                return kotlin.Unit.INSTANCE;
            // Button label from an id well outside the run that cases 15 to 24 use; the lookup
            // works the same way.
            case 25:
                m0.V_2 $this$Button15 = (m0.V_2) scope;
                E0.o_2 $composer26 = (E0.o_2) composer;
                int $changed26 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button15, "$this$Button");
                if ($composer26.P($changed26 & 1, ($changed26 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820980, $composer26), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer26, 0, 0, 131070);
                } else {
                    $composer26.S();
                }
                return kotlin.Unit.INSTANCE;
            // Cases 26 and 27 are two outlined-button labels in a row, each with its own resource
            // id.
            case 26:
                m0.V_2 $this$OutlinedButton5 = (m0.V_2) scope;
                E0.o_2 $composer27 = (E0.o_2) composer;
                int $changed27 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton5, "$this$OutlinedButton");
                if ($composer27.P($changed27 & 1, ($changed27 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820711, $composer27), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer27, 0, 0, 131070);
                } else {
                    $composer27.S();
                }
                return kotlin.Unit.INSTANCE;
            case 27:
                m0.V_2 $this$OutlinedButton6 = (m0.V_2) scope;
                E0.o_2 $composer28 = (E0.o_2) composer;
                int $changed28 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$OutlinedButton6, "$this$OutlinedButton");
                if ($composer28.P($changed28 & 1, ($changed28 & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131820706, $composer28), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer28, 0, 0, 131070);
                } else {
                    $composer28.S();
                }
                return kotlin.Unit.INSTANCE;
            // First list header. It checks an o0.b_2 item scope instead of a button scope, and it
            // reads its title from a resource.
            case 28:
                o0.b_2 $this$item = (o0.b_2) scope;
                E0.o_2 $composer29 = (E0.o_2) composer;
                int $changed29 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$item, "$this$item");
                if ($composer29.P($changed29 & 1, ($changed29 & 17) != 16)) {
                    // The title, style and color lookups happen only after P allows drawing; when
                    // it does not, none of them runs.
                    String title = j8_2.a(2131820699, $composer29);
                    // The style is field k of the value the composer returns for B0.k4_2.a, and
                    // the color is field s of the value it returns for B0.t0_2.a.
                    A1.N_2 textStyle = ((B0.j4_2) $composer29.k(B0.k4_2.a)).k;
                    long color = ((B0.r0_2) $composer29.k(B0.t0_2.a)).s;
                    // Unlike the button branches, this call passes a modifier built by a_2.j, the
                    // looked-up color and the text style. It ends with 48, 0, 65528 rather than
                    // the buttons' trailing numbers, so keep those numbers with this argument list
                    // when editing it.
                    B0.b4_2.b(title, androidx.compose.foundation.layout.a_2.j(Q0.o_2.a, 0.0f, 12, 1), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, $composer29, 48, 0, 65528);
                } else {
                    $composer29.S();
                }
                return kotlin.Unit.INSTANCE;
            // Reached by 29 and by every value outside 0 to 28: a second list header that uses
            // style field h from the same composer lookup. It passes 0L where case 28 passes a
            // looked-up color.
            default:
                o0.b_2 $this$item2 = (o0.b_2) scope;
                E0.o_2 $composer30 = (E0.o_2) composer;
                int $changed30 = ((Integer) changed).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$item2, "$this$item");
                if ($composer30.P($changed30 & 1, ($changed30 & 17) != 16)) {
                    String title2 = j8_2.a(2131820708, $composer30);
                    A1.N_2 textStyle2 = ((B0.j4_2) $composer30.k(B0.k4_2.a)).h;
                    // Its modifier comes from a_2.k with 0.0f, 4, 0.0f, 0.0f and 13. The call ends
                    // with 65532 where case 28 ends with 65528, so copy each header's numbers only
                    // together with its own argument list.
                    B0.b4_2.b(title2, androidx.compose.foundation.layout.a_2.k(Q0.o_2.a, 0.0f, 4, 0.0f, 0.0f, 13), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle2, $composer30, 48, 0, 65532);
                } else {
                    $composer30.S();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
