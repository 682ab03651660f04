/*
 * Table from NotificationOpenKind ordinals to the case numbers 1, 2 and 3 used in switch
 * statements. Each slot is filled inside its own try, so a NoSuchFieldError leaves only that slot
 * unset.
 */
package notification;

import app.renbero.shared.notification.NotificationOpenKind;

/** NotificationOpenKind の分岐用の対応表 */
public abstract class NotificationOpenKindMap {
    public static final int[] $SwitchMap$app$renbero$shared$notification$NotificationOpenKind;

    static {
        // Sized to the enum's value count; any slot left unset stays 0.
        int[] is = new int[NotificationOpenKind.values().length];
        try {
            NotificationOpenKind kind = NotificationOpenKind.PRIVATE_CHAT;
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            NotificationOpenKind kind = NotificationOpenKind.PRIVATE_CHAT;
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            NotificationOpenKind kind = NotificationOpenKind.PRIVATE_CHAT;
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$renbero$shared$notification$NotificationOpenKind = is;
    }
}
