/*
 * Observable with no members of its own; each RecyclerAdapter creates one.
 */
package app.recycler.adapter;

import android.database.Observable;

public final class AdapterDataObservable extends Observable {
}
