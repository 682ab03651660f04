/*
 * Fetches every device registered on the account with a GET and turns each JSON entry into an
 * AndroidAccountDevice. A response without a "devices" array fails in requireAccountArray. Any
 * entry that is not an object, or that lacks one of its six string fields, fails the whole
 * listing, so no partial list is returned. The result is handed back as an unmodifiable list.
 */
package app.renbero.sync;

import app.renbero.internal.ListUtils;
import app.renbero.internal.ResultUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListDevices extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends AndroidAccountDevice>>, Object> {
    public final AccountApi client;

    public ListDevices(AccountApi accountApi, Continuation continuation) {
        super(2, continuation);
        client = accountApi;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends AndroidAccountDevice>> continuation) {
        ListDevices listDevices = (ListDevices) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        return listDevices.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new ListDevices(client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        final AccountApi accountApi = client;
        // The GET sends no body, so the server identifies the account from the request itself.
        JSONObject res = AccountApi.request(accountApi, "/api/account/devices", "GET", null, null, 24);
        JSONArray devices = AccountUtils.requireAccountArray(res, "devices");
        final int capacity = devices.length();
        // The builder is presized to the array length, because each element yields exactly one
        // device or aborts the loop.
        final ListBuilder devicesList = new ListBuilder(capacity);
        final int size = devices.length();
        for (int i = 0; i < size; i++) {
            // optJSONObject returns null for an entry that is not an object, such as a string or
            // JSON null, and that ends the listing with IllegalStateException.
            JSONObject device = devices.optJSONObject(i);
            if (device == null) {
                final IllegalStateException illegalState = new IllegalStateException("invalid account device");
                throw illegalState;
            }
            // All six fields are read as required strings before the device is built, so one
            // missing field in any entry aborts the listing.
            final String deviceKeyStr = AccountUtils.requireAccountString(device, "deviceKey");
            final String exchangeKeyStr = AccountUtils.requireAccountString(device, "exchangeKey");
            final String labelStr = AccountUtils.requireAccountString(device, "label");
            final String platformStr = AccountUtils.requireAccountString(device, "platform");
            final String roleStr = AccountUtils.requireAccountString(device, "role");
            String statusStr = AccountUtils.requireAccountString(device, "status");
            AndroidAccountDevice androidAccountDevice = new AndroidAccountDevice(deviceKeyStr, exchangeKeyStr, labelStr, platformStr, roleStr, statusStr);
            boolean add = devicesList.add(androidAccountDevice);
        }
        // The builder is wrapped as unmodifiable before returning. An empty "devices" array gives
        // an empty list.
        List unmodifiableList = ListUtils.toUnmodifiableList(devicesList);
        return unmodifiableList;
    }
}
