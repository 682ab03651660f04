package devicesync;

import A.Y_2;
import A.Z_2;

import D.g;
import D.m_2;

import E.f_2;
import E.j_2;
import E.n_2;

import O5.p6_2;

import R1.k_2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the [k_2] sync pipeline from a list of subscriptions.
 */
public abstract class SyncPipelineFactory {

    public static Context appContext;
    public static Boolean cachedFlag;

    /**
     * Merges one source per subscription, wraps the merged source with [threadPool] and a
     * 5000 ms value, and combines the result with [protocol] and the subscriptions.
     */
    public static k_2 createPipeline(
            final List<Y_2> subscribed,
            final m_2 protocol,
            final g threadPool
    ) {
        // Sources are created in subscription order, one source for each subscription.
        final ArrayList envelopes = new ArrayList<>();
        final Iterator<Y_2> it = subscribed.iterator();
        while (it.hasNext()) {
            final Y_2 s = it.next();
            envelopes.add(j_2.f(s.c()));
        }
        final n_2 schemaProvider = j_2.i(envelopes);
        // The 5000 ms value is passed together with threadPool into the wrapper around the merged
        // source.
        final k_2  transport      = p6_2.a(new f_2(schemaProvider, threadPool, 5_000L));
        return p6_2.a(new Z_2(transport, protocol, subscribed, 0));
    }
}
