/*
 * Builds two static composable icon values once, when the class loads, each wrapping a
 * LambdaSwitch picked by its numeric selector (17 and 18) together with a fixed integer and a
 * false flag.
 */
package app.renbero.dispatch;

import compose.ComposableIcon;
import app.renbero.ui.LambdaSwitch;

public abstract class AppConstants {
    public static final ComposableIcon keyFirst;
    public static final ComposableIcon keySecond;

    static {
        LambdaSwitch firstContent = new LambdaSwitch(17);
        keyFirst = new ComposableIcon(315434522, firstContent, false);
        LambdaSwitch secondContent = new LambdaSwitch(18);
        keySecond = new ComposableIcon(2025250133, secondContent, false);
    }
}
