/*
 * Handles a new list of available audio endpoints for CallAudioManager: stores it in the owner's
 * deviceList, converts each endpoint type to a CallAudioRoute and reports the resulting set to the
 * listener, with the current route left unchanged.
 */
package app.call;

import app.renbero.internal.AudioRoutes;
import app.renbero.internal.ResultUtils;

import app.renbero.call.CallAudioRoute;

import androidx.core.telecom.CallEndpointCompat;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

import java.util.LinkedHashSet;
import java.util.List;

public final class RoutesUpdateSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
	public Object L$0;
	public final CallAudioManager owner;

	public RoutesUpdateSuspend(CallAudioManager callAudioManager, Continuation continuation) {
		super(2, continuation);
		this.owner = callAudioManager;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		List devices = (List) obj;
		Continuation continuation = (Continuation) obj2;
		return ((RoutesUpdateSuspend) create(devices, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		RoutesUpdateSuspend routesUpdateSuspend = new RoutesUpdateSuspend(this.owner, continuation);
		routesUpdateSuspend.L$0 = obj;
		return routesUpdateSuspend;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		List devices = (List) this.L$0;
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(obj);
		// Stored before reporting, so a later active-route change builds its available set from
		// this list rather than an older one.
		this.owner.deviceList.setValue(devices);
		Iterable<CallEndpointCompat> iterable = devices;
		// Duplicates collapse, so two endpoints that map to the same route are reported once, and
		// an empty list reports an empty set.
		LinkedHashSet linkedHashSet = new LinkedHashSet();
		for (CallEndpointCompat endpoint : iterable) {
			linkedHashSet.add(AudioRoutes.toCallAudioRoute(endpoint.getType()));
		}
		// The current route is read from the owner, not derived from the new list, so it can name
		// a route absent from the reported set.
		this.owner.listener.onRoutesChanged((CallAudioRoute) this.owner.currentRoute.getValue(), linkedHashSet);
		return Unit.INSTANCE;
	}
}
