/*
 * Handles a change of the active audio endpoint for CallAudioManager: maps the endpoint type to a
 * CallAudioRoute, possibly drops it, then publishes it as the current route and reports it to the
 * listener together with the available routes. The available set comes from the owner's
 * deviceList, which RoutesUpdateSuspend refreshes, so it reflects the last device list received.
 */
package app.call;

import app.renbero.internal.AudioRoutes;
import app.renbero.internal.ResultUtils;

import app.renbero.call.CallAudioRoute;

import androidx.core.telecom.CallEndpointCompat;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

import java.util.LinkedHashSet;

public final class RouteChangeSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
	public Object L$0;
	public final CallAudioManager owner;

	public RouteChangeSuspend(CallAudioManager callAudioManager, Continuation continuation) {
		super(2, continuation);
		this.owner = callAudioManager;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		CallEndpointCompat activeRouteChangeEvent = (CallEndpointCompat) obj;
		Continuation continuation = (Continuation) obj2;
		return ((RouteChangeSuspend) create(activeRouteChangeEvent, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		RouteChangeSuspend routeChangeSuspend = new RouteChangeSuspend(this.owner, continuation);
		routeChangeSuspend.L$0 = obj;
		return routeChangeSuspend;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		CallEndpointCompat activeRouteChangeEvent = (CallEndpointCompat) this.L$0;
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(obj);
		CallAudioRoute calAudioRoute = AudioRoutes.toCallAudioRoute(activeRouteChangeEvent.getType());
		Boolean bool = this.owner.speakerOn;
		// While routing is active, ignore routes that disagree with the requested speaker state
		if (this.owner.routingActive) {
			// With speakerOn null no preference is pending and every route is accepted; with
			// speakerOn true a non-speaker route returns early, and with false a SPEAKER route
			// does, leaving currentRoute and the listener untouched.
			if (bool != null) {
				CallAudioRoute callAudioRoute2 = CallAudioRoute.SPEAKER;
				if (!Boolean.valueOf(calAudioRoute == callAudioRoute2).equals(bool)) {
					return Unit.INSTANCE;
				}
			}
		}
		MutableStateFlow currentRoute = this.owner.currentRoute;
		currentRoute.getClass();
		currentRoute.setValue(calAudioRoute);
		CallAudioListener listener = this.owner.listener;
		// Read back from the flow after the set, so the listener receives the value just stored.
		CallAudioRoute currentRoute2 = (CallAudioRoute) this.owner.currentRoute.getValue();
		Iterable iterable = (Iterable) this.owner.deviceList.getValue();
		// A set, so several endpoints of the same type collapse into one route, kept in first-seen
		// order.
		LinkedHashSet linkedHashSet = new LinkedHashSet();
		for (CallEndpointCompat endpoint : (Iterable<CallEndpointCompat>) iterable) {
			linkedHashSet.add(AudioRoutes.toCallAudioRoute(endpoint.getType()));
		}
		listener.onRoutesChanged(currentRoute2, linkedHashSet);
		return Unit.INSTANCE;
	}
}
