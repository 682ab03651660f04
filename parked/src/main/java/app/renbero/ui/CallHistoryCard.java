/*
 * Emits the body of one call-history card. It is a lambda called with a card receiver, a composer
 * and change flags, and it builds a row holding a direction arrow, a weighted column of three text
 * lines and one trailing action element. All fields are set once by the constructor and are only
 * read while building, except expandedState, which is not read here and is handed on to the
 * action. Which action is built depends on whether a chat session is found for a device of the
 * contact. The action object is kept across calls through the composer until its inputs change.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.RenbeRoApp;
import app.renbero.protocol.HexKt;
import app.renbero.shared.ui.CallDirection;
import app.renbero.shared.ui.CallHistoryStatus;
import app.renbero.shared.ui.CallMedium;

public final class CallHistoryCard implements H6.f_2 {
    public final app.renbero.help.CallHistoryEntry call;
    public final app.renbero.delivery2.PersonInfo contact;
    public final app.renbero.help.CallHistoryPresentation callStatus;
    public final app.renbero.chat.ChatUiCallbacks actions;
    public final H6.c_2 onCallback;
    public final String title;
    public final String detail;
    public final String timestamp;
    public final RenbeRoApp app;
    /**
     * Only passed into StateSetterAction when the session-based action is built; nothing in this
     * body reads it.
     */
    public final E0.Z_2 expandedState;

    public CallHistoryCard(app.renbero.help.CallHistoryEntry callHistoryEntry, app.renbero.delivery2.PersonInfo personInfo, app.renbero.help.CallHistoryPresentation callHistoryPresentation, app.renbero.chat.ChatUiCallbacks chatUiCallbacks, H6.c_2 function1, String str, String str2, String str3, RenbeRoApp renbeRoApp, E0.Z_2 mutableState) {
        this.call = callHistoryEntry;
        this.contact = personInfo;
        this.callStatus = callHistoryPresentation;
        this.actions = chatUiCallbacks;
        this.onCallback = function1;
        this.title = str;
        this.detail = str2;
        this.timestamp = str3;
        this.app = renbeRoApp;
        this.expandedState = mutableState;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        m0.w cardScope = (m0.w) obj;
        E0.o_2 composer = (E0.o_2) obj2;
        int flags = ((Number) obj3).intValue();
        I6.m_2.e(cardScope, "$this$Card");
        // The skip test looks at bits 0 and 4 of flags: 16 gives (16 & 17) != 16 as false, while
        // 17 or 0 give true. When composer.P returns false, composer.S is called and the unit
        // value is returned before any layout call is made.
        if (!composer.P(flags & 1, (flags & 17) != 16)) {
            composer.S();
            return s6.x_2.a;
        }
        Q0.r_2 rowModifier = androidx.compose.foundation.layout.a_2.h(androidx.compose.foundation.layout.c_2.d(Q0.o_2.a, 1.0f), 14);
        m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.h(12), Q0.c_2.L, composer, 6);
        // The value captured here is later compared with composer.M(), and the hash setter runs
        // only when composer.O is set or the two differ; the column repeats the same pattern with
        // i2.
        int i = composer.P;
        E0.m0_2 rowLocals = composer.m();
        Q0.r_2 rowMaterialized = Q0.a_2.c(composer, rowModifier);
        p1.j_2.l2.getClass();
        p1.z_2 nodeFactory = p1.i.b;
        composer.a0();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.k0();
        }
        p1.h_2 setMeasurePolicy = p1.i.e;
        E0.b_2.x(composer, setMeasurePolicy, rowPolicy);
        p1.h_2 setLocals = p1.i.d;
        E0.b_2.x(composer, setLocals, rowLocals);
        p1.h_2 setCompositeHash = p1.i.f;
        if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(i))) {
            com.google.crypto.tink.shaded.protobuf.a_2.s(i, composer, i, setCompositeHash);
        }
        p1.h_2 setModifier = p1.i.c;
        E0.b_2.x(composer, setModifier, rowMaterialized);
        app.renbero.help.CallHistoryEntry callHistoryEntry = this.call;
        // Only INCOMING draws "↙"; every other direction value draws "↗".
        String str = callHistoryEntry.direction == CallDirection.INCOMING ? "↙" : "↗";
        B0.b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        if (!(1.0f > 0.0)) {
            n0.a_2.a("invalid weight; must be greater than zero");
        }
        // Weight 1 with fill set lets the text column take the width of the row that is left after
        // the arrow and the trailing element.
        LayoutWeightElement weightElement = new LayoutWeightElement(1.0f, true);
        m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.c, Q0.c_2.X, composer, 0);
        int i2 = composer.P;
        E0.m0_2 columnLocals = composer.m();
        Q0.r_2 columnMaterialized = Q0.a_2.c(composer, weightElement);
        composer.a0();
        if (composer.O) {
            composer.l(nodeFactory);
        } else {
            composer.k0();
        }
        E0.b_2.x(composer, setMeasurePolicy, columnPolicy);
        E0.b_2.x(composer, setLocals, columnLocals);
        if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(i2))) {
            com.google.crypto.tink.shaded.protobuf.a_2.s(i2, composer, i2, setCompositeHash);
        }
        E0.b_2.x(composer, setModifier, columnMaterialized);
        E0.W0_2 themeKey = B0.k4_2.a;
        B0.b4_2.b(this.title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(themeKey)).i, composer, 0, 0, 65534);
        int groupKey;
        int labelRes;
        // Video calls and every other medium each pick their own label resource and group key. The
        // label is joined to detail with " · ", so a detail of "3 min" yields "<label> · 3 min".
        if (callHistoryEntry.medium == CallMedium.VIDEO) {
            groupKey = -150779840;
            labelRes = 2131820711;
        } else {
            groupKey = -150778496;
            labelRes = 2131820694;
        }
        String str2 = P5.x0_2.i(composer, groupKey, labelRes, composer, false) + " · " + this.detail;
        app.renbero.help.CallHistoryPresentation presentation = this.callStatus;
        long j;
        // Missed calls colour the medium-and-detail line with field w of the colour set; all other
        // statuses use field s, which the timestamp line below also uses.
        if (presentation.status == CallHistoryStatus.MISSED) {
            composer.X(-150772991);
            j = ((B0.r0_2) composer.k(B0.t0_2.a)).w;
        } else {
            composer.X(-150771796);
            j = ((B0.r0_2) composer.k(B0.t0_2.a)).s;
        }
        composer.p(false);
        B0.b4_2.b(str2, null, j, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(themeKey)).l, composer, 0, 0, 65530);
        String str3 = this.timestamp;
        I6.m_2.b(str3);
        B0.b4_2.b(str3, null, ((B0.r0_2) composer.k(B0.t0_2.a)).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(themeKey)).o, composer, 0, 0, 65530);
        // Matches the a0 call made before the column; the p(true) at the end matches the a0 made
        // before the row, and each X call is matched by one p(false).
        composer.p(true);
        app.sorting.ChatSession session = null;
        app.renbero.delivery2.PersonInfo personInfo = this.contact;
        app.renbero.delivery2.PeerInfo peerInfo;
        // With no contact, or with no device entry taken from its list, session stays null and the
        // fallback action is used.
        if (personInfo != null) {
            peerInfo = (app.renbero.delivery2.PeerInfo) t6.m_2.A(personInfo.devices);
        } else {
            peerInfo = null;
        }
        if (peerInfo != null) {
            // The peer id is hex-encoded and looked up through findSession with false as its
            // second argument.
            String peerHex = HexKt.toHex(peerInfo.peerId);
            RenbeRoApp renbeRoApp = this.app;
            int v2 = RenbeRoApp.V2;
            session = renbeRoApp.findSession(peerHex, false);
        }
        E0.U_2 emptyMarker = E0.k_2.a;
        // Direct call-back button only when a session exists and the entry allows it
        if (session != null && presentation.mayCallBack) {
            composer.X(1230187136);
            // A new action is created only when the session or actions differ from the last call,
            // or when nothing is stored yet. Otherwise the stored instance is reused.
            boolean changed = composer.i(session) | composer.i(this.actions);
            Object remembered = composer.M();
            if (changed || remembered == emptyMarker) {
                remembered = new StateSetterAction(session, this.actions, this.expandedState, 0);
                composer.h0(remembered);
            }
            B0.z2_2.i((H6.a_2) remembered, null, false, null, null, null, null, ContactRecord.callBackContent, composer, 805306368, 510);
            composer.p(false);
        } else {
            // Reached when no session was found or the entry does not permit call-back; the action
            // then wraps onCallback and this entry.
            composer.X(1230738564);
            H6.c_2 function1 = this.onCallback;
            boolean changed2 = composer.g(function1) | composer.i(callHistoryEntry);
            Object remembered2 = composer.M();
            if (changed2 || remembered2 == emptyMarker) {
                remembered2 = new TaskRunnable(0, function1, callHistoryEntry);
                composer.h0(remembered2);
            }
            B0.z2_2.k((H6.a_2) remembered2, null, false, null, null, null, ContactRecord.entryActionContent, composer, 805306368, 510);
            composer.p(false);
        }
        composer.p(true);
        return s6.x_2.a;
    }
}
