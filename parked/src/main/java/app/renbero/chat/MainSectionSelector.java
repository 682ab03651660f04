/*
 * A one-argument function reference with two unrelated jobs, selected by variant. The list
 * constructor takes a caller-supplied variant; for variants 0 through 6, c null-checks the
 * incoming MainSection and passes it with the list to AppScreensKt.setRootSection. The
 * view-callback constructor fixes variant 7, which takes a float array from the argument and
 * passes it to the current text input node, but only when that node exists and its J() returns
 * true.
 */
package app.renbero.chat;

import app.renbero.ui.MainSection;

public final class MainSectionSelector extends I6.k_2 implements H6.c_2 {
    public final int variant;
    public final Object target;

    /**
     * The variant passed here must be 0 through 6: any other value reaches the default branch,
     * which casts the stored list to v0.r_2 and fails.
     */
    public MainSectionSelector(O0.s_2 list, int i) {
        // Arity 1 in the super call matches the single argument of c; the name and signature
        // strings describe the referenced function and are not read by c.
        super(1, I6.l_2.class, "selectMain", "RenbeRoAppRoot$selectMain(Landroidx/compose/runtime/snapshots/SnapshotStateList;Lapp/renbero/ui/MainSection;)V", 0);
        this.variant = i;
        this.target = list;
    }

    public MainSectionSelector(v0.r_2 viewCallback) {
        super(1, I6.l_2.class, "localToScreen", "startInput$localToScreen(Landroidx/compose/foundation/text/input/internal/LegacyPlatformTextInputServiceAdapter$LegacyPlatformTextInputNode;[F)V", 0);
        this.variant = 7;
        this.target = viewCallback;
    }

    @Override
    public final Object c(Object obj) {
        // Cases 0 through 6 run identical steps, so any of them gives the same result for the same
        // section.
        switch (this.variant) {
            case 0:
                MainSection section = (MainSection) obj;
                // The check names the parameter p0, so a null section fails here, before
                // setRootSection runs.
                I6.m_2.e(section, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section);
                return s6.x_2.a;
            case 1:
                MainSection section2 = (MainSection) obj;
                I6.m_2.e(section2, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section2);
                return s6.x_2.a;
            case 2:
                MainSection section3 = (MainSection) obj;
                I6.m_2.e(section3, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section3);
                return s6.x_2.a;
            case 3:
                MainSection section4 = (MainSection) obj;
                I6.m_2.e(section4, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section4);
                return s6.x_2.a;
            case 4:
                MainSection section5 = (MainSection) obj;
                I6.m_2.e(section5, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section5);
                return s6.x_2.a;
            case 5:
                MainSection section6 = (MainSection) obj;
                I6.m_2.e(section6, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section6);
                return s6.x_2.a;
            case 6:
                MainSection section7 = (MainSection) obj;
                I6.m_2.e(section7, "p0");
                AppScreensKt.setRootSection((O0.s_2) this.target, section7);
                return s6.x_2.a;
            default:
                // The default branch expects an X0.x_2, whose field a is the float array handed
                // on.
                float[] m = ((X0.x_2) obj).a;
                // The node is read from the callback's state at call time. A null node, or one
                // whose J() is false, makes the call a no-op that still returns unit.
                n1.r_2 textInputNode = (n1.r_2) ((v0.r_2) this.target).p2.getValue();
                if (textInputNode != null) {
                    n1.r_2 textInputNode2 = textInputNode.J() ? textInputNode : null;
                    if (textInputNode2 != null) {
                        textInputNode2.L(m);
                    }
                }
                return s6.x_2.a;
        }
    }
}
