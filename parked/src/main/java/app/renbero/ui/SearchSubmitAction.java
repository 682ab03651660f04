/*
 * Captures the current search inputs, resets several shared holders and starts a SearchJob on the
 * given coroutine scope through T6.A_2.t. The holders are E0.Z_2 objects read with getValue and
 * written with setValue. Any other code holding the same instances sees these resets.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class SearchSubmitAction implements Function0 {
    public final boolean enabled;
    public final Context context;
    public final T6.y_2 scope;
    public final E0.Z_2 items;
    public final E0.Z_2 queryText;
    public final E0.Z_2 loading;
    public final E0.Z_2 checkSingle;
    public final E0.Z_2 busy;
    public final E0.Z_2 errorMessage;
    public final RenbeRoApp app;
    public final String source;

    public SearchSubmitAction(E0.Z_2 items, E0.Z_2 queryText, E0.Z_2 loading, E0.Z_2 checkSingle, E0.Z_2 busy, E0.Z_2 errorMessage, T6.y_2 coroutineScope, Context context, RenbeRoApp renbeRoApp, String source, boolean enabled) {
        this.enabled = enabled;
        this.context = context;
        this.scope = coroutineScope;
        this.items = items;
        this.queryText = queryText;
        this.loading = loading;
        this.checkSingle = checkSingle;
        this.busy = busy;
        this.errorMessage = errorMessage;
        this.app = renbeRoApp;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Read before the setValue calls below, so list keeps the items present at submit time
        // even after items is overwritten.
        List list = (List) this.items.getValue();
        String trimmedQuery = Q6.l_2.b0((String) this.queryText.getValue()).toString();
        boolean loadingValue = (Boolean) this.loading.getValue();
        // A single match needs the option on, this action enabled, exactly one item and no loading flag
        boolean singleMatch = (Boolean) this.checkSingle.getValue() && this.enabled && list.size() == 1 && !loadingValue;
        this.items.setValue(t6.t_2.c);
        this.busy.setValue(Boolean.FALSE);
        this.errorMessage.setValue(this.context.getString(2131821179));
        T6.y_2 coroutineScope = this.scope;
        Context context = this.context;
        // The job gets the captured list, the loading flag, the b0-processed query and
        // singleMatch, rather than their holders, plus the errorMessage holder itself.
        T6.A_2.t(coroutineScope, null, new SearchJob(list, context, loadingValue, this.app, trimmedQuery, this.source, singleMatch, this.errorMessage, null), 3);
        return Unit.INSTANCE;
    }
}
