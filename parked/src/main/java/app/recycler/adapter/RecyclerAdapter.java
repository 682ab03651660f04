/*
 * Abstract adapter with a fixed version of 1 and its own data observable; subclasses create
 * holders, bind them to positions and report the item count.
 */
package app.recycler.adapter;

import android.view.ViewGroup;

public abstract class RecyclerAdapter {
    public final int version = 1;
    public final AdapterDataObservable dataObservable = new AdapterDataObservable();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);
    public abstract void onBindViewHolder(ViewHolder holder, int position);
    public abstract int getItemCount();
}
