/*
 * Draws a text button's label by joining the prefix and a string resource with a middle dot.
 */
package app.renbero.ui;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import layout.ButtonScope;
import material.AppText;
import app.renbero.trust.Composer;

public final class TextButtonContent implements Function3 {
    public final String prefix;
    public final Context context;
    public final int stringRes;

    public TextButtonContent(int stringRes, Context context, String prefix) {
        this.prefix = prefix;
        this.context = context;
        this.stringRes = stringRes;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ButtonScope buttonScope = (ButtonScope) obj;
        Composer composer = (Composer) obj2;
        int iIntValue = ((Integer) obj3).intValue();
        Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
        // When the body runs, the resource is looked up through the context each time; with prefix
        // "Files" and resource text "Shared", the label reads "Files · Shared".
        if (composer.shouldExecute(iIntValue & 1, (iIntValue & 17) != 16)) {
            String string = this.context.getString(this.stringRes);
            AppText.Text(this.prefix + " · " + string, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
