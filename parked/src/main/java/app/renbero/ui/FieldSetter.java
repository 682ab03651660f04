/*
 * Routes one callback argument into a single state holder. The integer kind, fixed at
 * construction, decides how the argument is cast and filtered before setValue. Most kinds store a
 * string or Boolean as received. A few keep only digits, drop overlong input or pass the text
 * through shared helpers first. One kind reads the state instead of writing it and returns a new
 * object, while every other kind returns the unit value.
 */
package app.renbero.ui;

import app.renbero.crypto.AnnouncePayload;

// Writes the value of an input callback into a state holder; kind selects the filtering applied
public final class FieldSetter implements H6.c_2 {
    /**
     * Fixed per instance; it sets both the expected argument type and the filtering, so an
     * argument of the wrong type for its kind throws ClassCastException at the cast.
     */
    public final int kind;
    public final E0.Z_2 state;

    public FieldSetter(E0.Z_2 mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object c(Object obj) {
        s6.x_2 unit = s6.x_2.a;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                I6.m_2.e(str, "it");
                this.state.setValue(str);
                return unit;
            // Boolean kinds unbox first, so a null argument throws before anything is stored.
            case 1:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 2:
                String str2 = (String) obj;
                I6.m_2.e(str2, "it");
                this.state.setValue(Q6.l_2.b0(str2).toString());
                return unit;
            case 3:
                String str3 = (String) obj;
                I6.m_2.e(str3, "it");
                // Only characters for which Character.isDigit is true are kept, and that includes
                // non-ASCII digits. For example, "12-34 56" becomes "123456" before it is passed
                // with 6 to Q6.l_2.Z. Kind 13 repeats this step exactly.
                StringBuilder sb = new StringBuilder();
                int length = str3.length();
                for (int i = 0; i < length; i++) {
                    char ch = str3.charAt(i);
                    if (Character.isDigit(ch)) {
                        sb.append(ch);
                    }
                }
                this.state.setValue(Q6.l_2.Z(6, sb.toString()));
                return unit;
            case 4:
                String str4 = (String) obj;
                I6.m_2.e(str4, "it");
                // Input longer than 8000 characters is ignored rather than cut, so the state keeps
                // its previous value; a string of exactly 8000 characters is still stored.
                if (str4.length() <= 8000) {
                    this.state.setValue(str4);
                }
                return unit;
            case 5:
                String str5 = (String) obj;
                I6.m_2.e(str5, "it");
                this.state.setValue(AnnouncePayload.Companion.boundedLabelInput(str5));
                return unit;
            case 6:
                String str6 = (String) obj;
                I6.m_2.e(str6, "it");
                this.state.setValue(str6);
                return unit;
            case 7:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 8:
                String str7 = (String) obj;
                I6.m_2.e(str7, "it");
                // Unlike kind 3, the raw text rather than a digit-only copy is passed, here with
                // 32.
                this.state.setValue(Q6.l_2.Z(32, str7));
                return unit;
            case 9:
                String str8 = (String) obj;
                I6.m_2.e(str8, "it");
                this.state.setValue(str8);
                return unit;
            case 10:
                String str9 = (String) obj;
                I6.m_2.e(str9, "it");
                this.state.setValue(str9);
                return unit;
            case 11:
                // The only kind that does not write: it reads the current CircleKeyCodec from the
                // state and returns a new B0.Q1_2 built from it and 5.
                I6.m_2.e((E0.F_2) obj, "$this$DisposableEffect");
                return new B0.Q1_2((CircleKeyCodec) this.state.getValue(), 5);
            case 12:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 13:
                String str10 = (String) obj;
                I6.m_2.e(str10, "it");
                StringBuilder sb2 = new StringBuilder();
                int length2 = str10.length();
                for (int i2 = 0; i2 < length2; i2++) {
                    char ch2 = str10.charAt(i2);
                    if (Character.isDigit(ch2)) {
                        sb2.append(ch2);
                    }
                }
                this.state.setValue(Q6.l_2.Z(6, sb2.toString()));
                return unit;
            case 14:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 15:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 16:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 17:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 18:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 19:
                ((Boolean) obj).booleanValue();
                this.state.setValue((Boolean) obj);
                return unit;
            case 20:
                P.P_2 value = (P.P_2) obj;
                I6.m_2.e(value, "it");
                this.state.setValue(value);
                return unit;
            default:
                // Any kind outside 0 to 20, including negatives, lands here and stores the string
                // unchanged.
                String str11 = (String) obj;
                I6.m_2.e(str11, "it");
                this.state.setValue(str11);
                return unit;
        }
    }
}
