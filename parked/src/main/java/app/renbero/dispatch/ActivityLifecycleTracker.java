/*
 * Tracks activity lifecycle events for the app object it was built with, keeping the app's shared
 * count of started activities. Each start or stop changes that counter and then, in that order,
 * refreshes connectivity and re-evaluates the mesh service. A resume only re-evaluates the mesh
 * service, and the remaining callbacks just check their arguments.
 */
package app.renbero.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.renbero.RenbeRoApp;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The app whose counter and connectivity state every callback updates; the constructor sets it
     * once.
     */
    public final RenbeRoApp $tmp0_rcvr;

    public ActivityLifecycleTracker(RenbeRoApp renbeRoApp) {
        super();
        $tmp0_rcvr = renbeRoApp;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        RenbeRoApp.updateMeshService($tmp0_rcvr);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "state");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Counting first means refreshConnectivity and updateMeshService already see the new
        // count, e.g. 0 becomes 1 when the first activity starts.
        $tmp0_rcvr.startedActivities.incrementAndGet();
        $tmp0_rcvr.refreshConnectivity();
        RenbeRoApp.updateMeshService($tmp0_rcvr);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        $tmp0_rcvr.startedActivities.decrementAndGet();
        $tmp0_rcvr.refreshConnectivity();
        RenbeRoApp.updateMeshService($tmp0_rcvr);
    }
}
