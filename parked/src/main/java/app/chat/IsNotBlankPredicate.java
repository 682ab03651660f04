/*
 * Wraps a one-argument string test as a function object, and the shared IS_NOT_BLANK instance
 * answers true for text that is not blank.
 */
package app.chat;

import functions.Function1;
import jvm.FunctionReference;
import jvm.Preconditions;
import app.renbero.regex.StringUtils;

public final class IsNotBlankPredicate extends FunctionReference implements Function1 {
    public static final IsNotBlankPredicate IS_NOT_BLANK = new IsNotBlankPredicate(1, StringUtils.class, "isNotBlank", "isNotBlank(Ljava/lang/CharSequence;)Z", 1);

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a non-null String, so any other type fails this cast and null fails
        // the check below.
        String line = (String) obj;
        Preconditions.checkNotNullParameter(line, "p0");
        return Boolean.valueOf(!StringUtils.isBlank(line));
    }

    public IsNotBlankPredicate(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
