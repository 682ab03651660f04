/*
 * Emits the content of a card as a row: a circular avatar with the title's initials, then a
 * weighted column holding the title line with optional warning, muted and dot markers and an
 * optional footnote, then the subtitle and an optional tag line, then an optional count badge and
 * a small circle coloured by selection. All values come from the constructor fields. The single
 * method d receives a card scope, the composer and a changed-flags integer. Each container it
 * opens follows the same ordered setup sequence before its children are emitted.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;

import androidx.compose.foundation.layout.LayoutWeightElement;

import java.util.Locale;
import java.util.Set;

/**
 * Holds nine display values as final fields that d reads on every call; nothing is changed after
 * construction, so repeated calls render from the same values.
 */
public final class RouteSummaryCard implements H6.f_2 {
    /**
     * Values above 99 show as "99+"; zero or negative values hide the badge.
     */
    public final int count;
    /**
     * Must be non-null, because d calls length() on it; an empty string hides the footnote.
     */
    public final String footnote;
    public final boolean selected;
    public final boolean showDot;
    public final boolean showMuted;
    public final boolean showWarning;
    public final String subtitle;
    /**
     * An empty set hides the tag line; otherwise the elements appear in the set's iteration order.
     */
    public final Set tags;
    public final String title;

    public RouteSummaryCard(int count, boolean selected, String title, String subtitle, Set tags, boolean showWarning, boolean showMuted, boolean showDot, String footnote) {
        this.count = count;
        this.selected = selected;
        this.title = title;
        this.subtitle = subtitle;
        this.tags = tags;
        this.showWarning = showWarning;
        this.showMuted = showMuted;
        this.showDot = showDot;
        this.footnote = footnote;
    }

    @Override
    public final Object d(Object scopeArg, Object composerArg, Object changedArg) {
        m0.w cardScope = (m0.w) scopeArg;
        E0.o_2 composer = (E0.o_2) composerArg;
        int changed = (Integer) changedArg;
        I6.m_2.e(cardScope, "$this$Card");
        // Both arguments come from changed. For example, changed 16 gives 16 & 17 == 16, so the
        // second argument is false, while changed 0 or 17 gives true. When the check fails,
        // composer.S() is the only other call this method makes.
        if (composer.P(changed & 1, (changed & 17) != 16)) {
            Q0.o_2 modifier = Q0.o_2.a;
            // The same 12 is both the row arrangement gap and the first value given to the row
            // modifier together with 10, so editing it changes both.
            float spacing = 12;
            Q0.r_2 rowModifier = androidx.compose.foundation.layout.a_2.i(modifier, spacing, 10);
            m0.h_2 rowArrangement = m0.k_2.h(spacing);
            Q0.i verticalAlignment = Q0.c_2.M;
            m0.U_2 rowPolicy = m0.T_2.a(rowArrangement, verticalAlignment, composer, 54);
            // Every container below repeats this order: read the key and locals, build the
            // materialized modifier, call a0, then l with constructor or k0, then set the measure
            // policy, the locals, the key when needed and finally the modifier.
            int rowKey = composer.P;
            E0.m0_2 rowLocals = composer.m();
            Q0.r_2 rowMaterialized = Q0.a_2.c(composer, rowModifier);
            p1.j_2.l2.getClass();
            p1.z_2 constructor = p1.i.b;
            composer.a0();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.k0();
            }
            p1.h_2 setMeasurePolicy = p1.i.e;
            E0.b_2.x(composer, setMeasurePolicy, rowPolicy);
            p1.h_2 setLocals = p1.i.d;
            E0.b_2.x(composer, setLocals, rowLocals);
            p1.h_2 setKey = p1.i.f;
            // The key is written only when composer.O is true or the value from composer.M()
            // differs from rowKey, so an unchanged key is not written again.
            if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(rowKey))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(rowKey, composer, rowKey, setKey);
            }
            p1.h_2 setModifier = p1.i.c;
            E0.b_2.x(composer, setModifier, rowMaterialized);
            // The avatar is a 46-unit box with colour c from the scheme and the circle shape
            // s0.e_2.a. The count badge and the selection indicator reuse that shape.
            Q0.r_2 avatarSize = androidx.compose.foundation.layout.c_2.l(modifier, 46);
            long avatarColor = B0.z2_2.n(composer).c;
            s0.d_2 circleShape = s0.e_2.a;
            Q0.r_2 avatarModifier = androidx.compose.foundation.a_2.a(avatarSize, avatarColor, circleShape);
            Q0.j_2 boxAlignment = Q0.c_2.y;
            n1.H_2 avatarPolicy = m0.p_2.d(boxAlignment, false);
            int avatarKey = composer.P;
            E0.m0_2 avatarLocals = composer.m();
            Q0.r_2 avatarMaterialized = Q0.a_2.c(composer, avatarModifier);
            composer.a0();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, setMeasurePolicy, avatarPolicy);
            E0.b_2.x(composer, setLocals, avatarLocals);
            if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(avatarKey))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(avatarKey, composer, avatarKey, setKey);
            }
            E0.b_2.x(composer, setModifier, avatarMaterialized);
            String title = this.title;
            // First two characters of the trimmed title, upper-cased.
            String initials = Q6.l_2.Z(2, Q6.l_2.b0(title).toString()).toUpperCase(Locale.ROOT);
            I6.m_2.d(initials, "toUpperCase(...)");
            B0.b4_2.b(initials, null, B0.z2_2.n(composer).a, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).m, composer, 0, 0, 65530);
            // Each composer.p(true) pairs with the most recently opened container: here the avatar
            // box, and later the title row, the column, the badge box and finally the outer row.
            composer.p(true);
            if (!(1.0F > 0.0)) {
                n0.a_2.a("invalid weight; must be greater than zero");
            }
            // Weight 1 with fill true lets the text column take the width left over beside the
            // avatar and the trailing badge and indicator.
            LayoutWeightElement layoutWeightElement = new LayoutWeightElement(1.0f, true);
            m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.c, Q0.c_2.X, composer, 0);
            int columnKey = composer.P;
            E0.m0_2 columnLocals = composer.m();
            Q0.r_2 columnMaterialized = Q0.a_2.c(composer, layoutWeightElement);
            composer.a0();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, setMeasurePolicy, columnPolicy);
            E0.b_2.x(composer, setLocals, columnLocals);
            if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(columnKey))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(columnKey, composer, columnKey, setKey);
            }
            E0.b_2.x(composer, setModifier, columnMaterialized);
            m0.U_2 titleRowPolicy = m0.T_2.a(m0.k_2.h(6), verticalAlignment, composer, 54);
            int titleRowKey = composer.P;
            E0.m0_2 titleRowLocals = composer.m();
            Q0.r_2 titleRowMaterialized = Q0.a_2.c(composer, modifier);
            composer.a0();
            if (composer.O) {
                composer.l(constructor);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, setMeasurePolicy, titleRowPolicy);
            E0.b_2.x(composer, setLocals, titleRowLocals);
            if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(titleRowKey))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(titleRowKey, composer, titleRowKey, setKey);
            }
            E0.b_2.x(composer, setModifier, titleRowMaterialized);
            A1.N_2 titleStyle = B0.z2_2.p(composer).i;
            if (!(1.0F > 0.0)) {
                n0.a_2.a("invalid weight; must be greater than zero");
            }
            // The title gets weight 1 without fill, so the markers that follow it in the title row
            // keep their own width.
            B0.b4_2.b(title, new LayoutWeightElement(1.0f, false), 0L, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, titleStyle, composer, 0, 3072, 57340);
            // Looked up before the marker branches so that the dot's cached object can use it; it
            // is read on every call, even when showDot is false.
            String dotLabel = StringResources.get(2131820787, composer);
            if (this.showWarning) {
                // Each marker branch calls composer.X with its own key, and the empty side uses
                // the shared key 1239816906. The composer.p(false) after the if/else pairs with
                // whichever of these calls ran.
                composer.X(1275931472);
                d1.e_2 warningIcon = Q5.I2_2.a();
                String warningLabel = StringResources.get(2131820786, composer);
                long warningColor = B0.z2_2.n(composer).a;
                B0.R0_2.a(warningIcon, warningLabel, androidx.compose.foundation.layout.c_2.l(modifier, 16), warningColor, composer, 384, 0);
            } else {
                composer.X(1239816906);
            }
            composer.p(false);
            if (this.showMuted) {
                composer.X(1276378399);
                d1.e_2 mutedIcon = Q5.C2_2.a;
                // Builds the icon on first use and caches it.
                if (mutedIcon == null) {
                    // The builder is given the name "Filled.NotificationsOff" and 24 for each of
                    // its four size values.
                    d1.d_2 iconBuilder = new d1.d_2("Filled.NotificationsOff", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                    int defaultFillType = app.core.wrapper.G_2.a;
                    X0.I_2 fill = new X0.I_2(X0.p_2.b);
                    A4.u_2 path = new A4.u_2(1);
                    path.i(20.0F, 18.69F);
                    path.g(7.84F, 6.14F);
                    path.g(5.27F, 3.49F);
                    path.g(4.0F, 4.76F);
                    path.h(2.8F, 2.8F);
                    path.n(0.01F);
                    path.c(-0.52F, 0.99F, -0.8F, 2.16F, -0.8F, 3.42F);
                    path.n(5.0F);
                    path.h(-2.0F, 2.0F);
                    path.n(1.0F);
                    path.e(13.73F);
                    path.h(2.0F, 2.0F);
                    path.g(21.0F, 19.72F);
                    path.h(-1.0F, -1.03F);
                    path.a();
                    path.i(12.0F, 22.0F);
                    path.c(1.11F, 0.0F, 2.0F, -0.89F, 2.0F, -2.0F);
                    path.e(-4.0F);
                    path.c(0.0F, 1.11F, 0.89F, 2.0F, 2.0F, 2.0F);
                    path.a();
                    path.i(18.0F, 14.68F);
                    path.g(18.0F, 11.0F);
                    path.c(0.0F, -3.08F, -1.64F, -5.64F, -4.5F, -6.32F);
                    path.g(13.5F, 4.0F);
                    path.c(0.0F, -0.83F, -0.67F, -1.5F, -1.5F, -1.5F);
                    path.k(-1.5F, 0.67F, -1.5F, 1.5F);
                    path.n(0.68F);
                    path.c(-0.15F, 0.03F, -0.29F, 0.08F, -0.42F, 0.12F);
                    path.c(-0.1F, 0.03F, -0.2F, 0.07F, -0.3F, 0.11F);
                    path.e(-0.01F);
                    path.c(-0.01F, 0.0F, -0.01F, 0.0F, -0.02F, 0.01F);
                    path.c(-0.23F, 0.09F, -0.46F, 0.2F, -0.68F, 0.31F);
                    path.c(0.0F, 0.0F, -0.01F, 0.0F, -0.01F, 0.01F);
                    path.g(18.0F, 14.68F);
                    path.a();
                    d1.d_2.a(iconBuilder, path.a, 0, fill);
                    mutedIcon = iconBuilder.b();
                    // Because the result is stored in the static field Q5.C2_2.a, later reads find
                    // it non-null and skip the builder.
                    Q5.C2_2.a = mutedIcon;
                }
                String mutedLabel = StringResources.get(2131820785, composer);
                long mutedColor = B0.z2_2.n(composer).s;
                B0.R0_2.a(mutedIcon, mutedLabel, androidx.compose.foundation.layout.c_2.l(modifier, 16), mutedColor, composer, 384, 0);
            } else {
                composer.X(1239816906);
            }
            composer.p(false);
            if (this.showDot) {
                composer.X(1276847987);
                long dotColor = B0.z2_2.n(composer).w;
                boolean labelChanged = composer.g(dotLabel);
                Object cached = composer.M();
                // Built anew only when composer.g reports that dotLabel changed or nothing is
                // stored yet, and then stored with composer.h0; otherwise the stored object is
                // passed to x1.m_2.a again.
                if (labelChanged || cached == E0.k_2.a) {
                    cached = new app.browser.RemoteDescriptionAction(dotLabel, 13);
                    composer.h0(cached);
                }
                B0.b4_2.b("●", x1.m_2.a(modifier, false, (H6.c_2) cached), dotColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131064);
                // Unlike the other markers, both sides of this branch close with composer.p(false)
                // inside the branch, so no call follows the if/else.
                composer.p(false);
            } else {
                composer.X(1239816906);
                composer.p(false);
            }
            String footnote = this.footnote;
            if (footnote.length() > 0) {
                composer.X(1277305547);
                A1.N_2 footnoteStyle = B0.z2_2.p(composer).o;
                B0.b4_2.b(footnote, null, B0.z2_2.n(composer).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, footnoteStyle, composer, 0, 0, 65530);
            } else {
                composer.X(1239816906);
            }
            composer.p(false);
            composer.p(true);
            A1.N_2 subtitleStyle = B0.z2_2.p(composer).l;
            long subtitleColor = B0.z2_2.n(composer).s;
            B0.b4_2.b(this.subtitle, null, subtitleColor, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, subtitleStyle, composer, 0, 3072, 57338);
            Set tags = this.tags;
            if (!tags.isEmpty()) {
                composer.X(-1671378402);
                // Joins the result of t6.m_2.U(tags, 3) with the separator " · "; the order of the
                // joined elements follows the set's iteration order.
                String tagLine = t6.m_2.H(t6.m_2.U(tags, 3), " · ", null, null, null, 62);
                A1.N_2 tagStyle = B0.z2_2.p(composer).o;
                B0.b4_2.b(tagLine, null, B0.z2_2.n(composer).a, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, tagStyle, composer, 0, 3072, 57338);
            } else {
                composer.X(-1709544114);
            }
            composer.p(false);
            composer.p(true);
            int count = this.count;
            if (count > 0) {
                composer.X(1281774983);
                Q0.r_2 badgeModifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.a_2.a(modifier, B0.z2_2.n(composer).a, circleShape), 7, 2);
                n1.H_2 badgePolicy = m0.p_2.d(boxAlignment, false);
                int badgeKey = composer.P;
                E0.m0_2 badgeLocals = composer.m();
                Q0.r_2 badgeMaterialized = Q0.a_2.c(composer, badgeModifier);
                composer.a0();
                if (composer.O) {
                    composer.l(constructor);
                } else {
                    composer.k0();
                }
                E0.b_2.x(composer, setMeasurePolicy, badgePolicy);
                E0.b_2.x(composer, setLocals, badgeLocals);
                if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(badgeKey))) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(badgeKey, composer, badgeKey, setKey);
                }
                E0.b_2.x(composer, setModifier, badgeMaterialized);
                // For example, count 7 shows "7", 99 shows "99" and 150 shows "99+". The text sits
                // in a padded circle in colour a and is drawn in colour b.
                String countText = count > 99 ? "99+" : String.valueOf(count);
                long badgeTextColor = B0.z2_2.n(composer).b;
                A1.N_2 badgeStyle = B0.z2_2.p(composer).o;
                B0.b4_2.b(countText, null, badgeTextColor, 0L, E1.k_2.A, null, 0L, null, 0L, 0, false, 0, 0, badgeStyle, composer, 196608, 0, 65498);
                composer.p(true);
            } else {
                composer.X(1242901572);
            }
            composer.p(false);
            Q0.r_2 indicatorSize = androidx.compose.foundation.layout.c_2.l(modifier, 9);
            long indicatorColor;
            // A selected card uses colour a, the same colour as the initials and the badge;
            // otherwise colour A is used. Either way a 9-unit circle closes the row.
            if (this.selected) {
                composer.X(-1066994235);
                indicatorColor = B0.z2_2.n(composer).a;
                composer.p(false);
            } else {
                composer.X(-1066991963);
                indicatorColor = B0.z2_2.n(composer).A;
                composer.p(false);
            }
            m0.p_2.a(androidx.compose.foundation.a_2.a(indicatorSize, indicatorColor, circleShape), composer, 0);
            composer.p(true);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
