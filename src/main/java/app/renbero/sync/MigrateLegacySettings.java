/*
 * Coroutine body that loads the account's remote settings record and returns its settings after a
 * signature check. A missing settings value yields null, and a record flagged legacy is refused
 * with an IllegalArgumentException instead of being processed.
 */
package app.renbero.sync;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class MigrateLegacySettings extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi client;
    public final String accountId;

    public MigrateLegacySettings(final String accountId, final AccountApi client, final Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        return ((MigrateLegacySettings)this.create(coroutineScope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object param, Continuation continuation) {
        return new MigrateLegacySettings(accountId, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object stepResult) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(stepResult);
        AndroidRemoteSettings settings = AccountApi.fetchSettingsRecord(this.client).settings;
        // A record without settings returns null with neither verification nor a second fetch.
        if (settings == null) {
            return null;
        } else if (settings.legacy) {
            // The message is fixed text; nothing is migrated on this path, and the caller only
            // receives the exception.
            throw new IllegalArgumentException("Legacy settings \u043d\u0443\u0436\u043d\u043e \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0447\u0435\u0440\u0435\u0437 \u0432\u0435\u0431-\u043a\u043e\u043d\u0441\u043e\u043b\u044c");
        } else {
            // Verification runs before fetchSettings, so any exception it throws stops the fetch.
            AccountApi.verifySettingsSignature(this.client, this.accountId, settings);
            return AccountApi.fetchSettings(this.client, this.accountId, settings);
        }
    }
}
