/*
 * Abstract base for item animations that holds a listener, a list of finished listeners and four
 * durations, and leaves the change animation, the pending-animation run, ending and the running
 * check to subclasses. Its concrete members return a holder's view to its RecyclerView once the
 * animation no longer needs it.
 */
package app.recycler.adapter;

import app.renbero.holder.CircleIndexEnvelopeStore;
import app.internal.HiddenViewSet;
import app.ui2.ItemHolderInfo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hosting.PairingService;
import recycling.Recycler;

import java.util.ArrayList;

public abstract class ItemAnimator {

    public AnimatorListener listener;

    public ArrayList finishedListeners;

    public long moveDuration;
    public long addDuration;
    public long removeDuration;
    public long changeDuration;

    public abstract boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder,
                                          ItemHolderInfo preInfo, ItemHolderInfo postInfo);

    public abstract void runPendingAnimations();

    public abstract void endAnimation(ViewHolder item);

    public abstract boolean isRunning();

    /**
     * Hands a holder that is neither invalid nor flagged with 4 to its owning RecyclerView.
     */
    public static void recycleIfUnused(ViewHolder holder) {
        final int flags = holder.flags;
        if (!holder.isInvalid() && (flags & 4) == 0) {
            RecyclerView owner = holder.ownerRecyclerView;
            // A holder whose owner reference is null is left alone.
            if (owner != null) owner.D(holder);
        }
    }

    /**
     * Marks the holder recyclable again and, unless its flags contain 0x10, removes its view
     * from the listener's RecyclerView when that view is still attached or hidden there.
     */
    public final void removeAnimatingView(ViewHolder holder) {
        if (listener != null) {
            boolean viewRemovedFromAdapter = false;

            holder.setIsRecyclable(true);

            // The shadowed link is dropped only when no shadowing holder exists; the shadowing
            // link is always cleared.
            if (holder.shadowedHolder != null && holder.shadowingHolder == null) {
                holder.shadowedHolder = null;
            }

            holder.shadowingHolder = null;

            if ((holder.flags & 0x10) == 0) {
                RecyclerView listener = this.listener.recyclerView;
                // Y and Z bracket the removal, and Z learns through its argument whether a view
                // was actually removed.
                listener.Y();
                CircleIndexEnvelopeStore helper = listener.A;
                PairingService pairingService = (PairingService) helper.callback;
                RecyclerView parent = (RecyclerView) pairingService.host;
                View child = holder.itemView;
                int index = parent.indexOfChild(child);
                // A view that is no longer a child is only unhidden, yet still counts as removed
                // so its holder gets recycled.
                if (index == -1) {
                    helper.unhideView(child);
                    viewRemovedFromAdapter = true;
                } else {
                    HiddenViewSet hiddenViewSet = (HiddenViewSet) helper.hiddenViews;
                    // A child that is present is removed only if it was hidden; a visible child
                    // stays in place.
                    if (hiddenViewSet.get(index)) {
                        hiddenViewSet.remove(index);
                        helper.unhideView(child);
                        pairingService.removeViewAt(index);
                        viewRemovedFromAdapter = true;
                    }
                }
                if (viewRemovedFromAdapter) {
                    ViewHolder holder2 = RecyclerView.F(child);
                    Recycler recycler = listener.q;
                    recycler.unscrapView(holder2);
                    recycler.recycleViewHolder(holder2);
                }
                listener.Z(!viewRemovedFromAdapter);
                // A temporarily detached view that was not removed is dropped from the detached
                // views without being recycled here.
                if (!viewRemovedFromAdapter && holder.isTmpDetached()) {
                    listener.removeDetachedView(child, false);
                }
            }
        }
    }
}
