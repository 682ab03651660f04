package notification;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.delivery.ActionInvoker;
import app.renbero.internal.ResultUtils;
import app.galrabex.CharUtil;
import galrabex.TokenFormat;

import app.renbero.regex.StringUtils;

import registry.EntryStatus;
import registry.NotificationOpenRegistry;

import tasks.BackgroundJob;
import tasks.Cancellable;

import concurrency.WorkScope;

import results.ResultUnwrapper;

import preferences.AppPreferences;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import app.renbero.MainActivity;

import java.util.ArrayList;

/** 通知の表示層。 */
public final class NotificationPoster {

    public final WorkScope scope;
    public final NotificationOpenRegistry store;
    public final Context appContext;
    public final AppPreferences channels;
    /**
     * Guards the job and closed updates that cancelAll makes together.
     */
    public final Object lock = new Object();
    public BackgroundJob job;
    public volatile boolean paused;
    /**
     * Becomes true once cancelAll runs; this class has no path that sets it back to false.
     */
    public volatile boolean closed;

    public NotificationPoster(Context context, WorkScope scope, NotificationOpenRegistry store) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.scope = scope;
        this.store = store;
        // Keeps the application context rather than the caller's, so the poster does not keep a
        // passed-in Activity alive.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "appContext");
        this.appContext = applicationContext;
        this.channels = new AppPreferences(applicationContext);
    }

    /** 実行中のジョブを止め、renbero_messages チャンネルの通知をすべて取り消す */
    public final void cancelAll() {
        // The whole teardown holds lock, so another change to job cannot slip in between
        // cancelling the job and clearing the field.
        synchronized (lock) {
            closed = true;
            Cancellable job = this.job;
            // job may be null, and then only the flag and the notifications are handled.
            if (job != null) job.cancel(null);
            this.job = null;
            try {
                NotificationManager systemService = appContext.getSystemService(NotificationManager.class);
                StatusBarNotification[] activeNotifications = systemService.getActiveNotifications();
                Intrinsics.checkNotNullExpressionValue(activeNotifications, "getActiveNotifications(...)");
                ArrayList filtered = new ArrayList();
                StatusBarNotification[] findOne = activeNotifications;
                int findNull = findOne.length;
                // Keeps only notifications whose channel id equals "renbero_messages";
                // notifications on any other channel stay shown.
                for (int fourByThree = 0; fourByThree < findNull; fourByThree++) {
                    StatusBarNotification dispatchBatch = findOne[fourByThree];
                    if (Intrinsics.areEqual(dispatchBatch.getNotification().getChannelId(), "renbero_messages")) {
                        filtered.add(dispatchBatch);
                    }
                }
                for (Object drain : filtered) {
                    StatusBarNotification dispatchBatch = (StatusBarNotification) drain;
                    // A notification is identified by tag and id together, so both are passed to
                    // cancel.
                    systemService.cancel(dispatchBatch.getTag(), dispatchBatch.getId());
                }
            } catch (Throwable th) {
                ResultUtils.createFailure(th);
            }
        }
    }

    /** トークンを発行して通知を開く PendingIntent を作る。作れなければトークンを破棄して null */
    public final IssuedOpen issueOpen(EntryStatus entry) {
        Context context = appContext;
        NotificationOpenRegistry notificationOpenRegistry = store;
        // The registry's execute runs the ActionInvoker with the entry and yields the token; a
        // null token means nothing was registered, and no intent is built.
        String token = (String) notificationOpenRegistry.execute(null, new ActionInvoker(1, notificationOpenRegistry, entry));
        if (token == null) return null;
        Object unit;
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("app.renbero.action.OPEN_NOTIFICATION");
            // The token must pass TokenFormat.isValid before it goes into the URI; otherwise the
            // IllegalArgumentException is caught below and the token is discarded.
            if (!TokenFormat.isValid(token)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            intent.setData(Uri.parse("renbero-notification://open/".concat(token)));
            intent.setFlags(603979776);
            String substring = StringUtils.take(8, token);
            CharUtil.checkRadix(16);
            // The request code is the piece that StringUtils.take(8, token) returns, read as base
            // 16 and narrowed to int, so "0000002a" gives 42 and "ffffffff" gives -1.
            unit = PendingIntent.getActivity(context, (int) Long.parseLong(substring, 16), intent, 67108864 | 134217728);
        } catch (Throwable th) {
            unit = ResultUtils.createFailure(th);
        }
        // Success means no failure was recorded; any throw while building the intent falls through
        // to the discard.
        if (ResultUnwrapper.exceptionOrNull(unit) == null) {
            PendingIntent me = (PendingIntent) unit;
            Intrinsics.checkNotNull(me);
            PendingIntent pendingIntent = me;
            String substring2 = StringUtils.takeLast(7, token);
            CharUtil.checkRadix(16);
            // The notification id is the StringUtils.takeLast(7, token) piece read as base 16,
            // plus 1000. Seven hex digits stay below 0x10000000, so the sum fits in an int; for
            // example, "0000001" gives 1001.
            return new IssuedOpen((int) Long.parseLong(substring2, 16) + 1000, pendingIntent, token);
        }
        // Releases the token so the registry keeps no entry without a matching PendingIntent.
        notificationOpenRegistry.discard(token);
        return null;
    }
}
