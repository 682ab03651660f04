/*
 * Renders a one-line warning about an account device: the device label followed by a fixed text,
 * passed to B0.b4_2.b. Type 0 picks one text and any other type picks the other. Both branches
 * share the same flag check and otherwise call composer.S.
 */
package app.renbero.ui;

import app.renbero.sync.AndroidAccountDevice;

public final class WarningMessageContent implements H6.e_2 {
    public final int type;
    public final AndroidAccountDevice device;

    /**
     * The int selects the branch, and any value other than 0 uses the default text.
     */
    public WarningMessageContent(AndroidAccountDevice androidAccountDevice, int n) {
        this.type = n;
        this.device = androidAccountDevice;
    }

    @Override
    public final Object f(Object object, Object object2) {
        switch (this.type) {
            default: {
                E0.o_2 composer = (E0.o_2)object;
                int n = (Integer)object2;
                // With n = 2 the second argument is false, and with n = 0 or n = 3 it is true.
                if (composer.P(n & 1, (n & 3) != 2)) {
                    // The label is the receiver of concat, so it must not be null; the text
                    // carries its own leading space, and nothing else separates it from the label.
                    object2 = this.device.label.concat(" \u0441\u0442\u0430\u043d\u0435\u0442 \u0433\u043b\u0430\u0432\u043d\u044b\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u043c. \u042d\u0442\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0441\u0442\u0430\u043d\u0435\u0442 \u043e\u0431\u044b\u0447\u043d\u044b\u043c \u0443\u0447\u0430\u0441\u0442\u043d\u0438\u043a\u043e\u043c.");
                    B0.b4_2.b((String)object2, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 0: {
                E0.o_2 composer = (E0.o_2)object;
                int n = (Integer)object2;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    // Same shape as the default branch, differing only in the appended text.
                    object2 = this.device.label.concat(" \u043f\u043e\u0442\u0435\u0440\u044f\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043d\u043e\u0432\u044b\u043c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u043c \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430. \u041a\u043b\u044e\u0447\u0438 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0431\u0443\u0434\u0443\u0442 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u044b.");
                    B0.b4_2.b((String)object2, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
