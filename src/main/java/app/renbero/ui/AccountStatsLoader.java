/*
 * Runs as a coroutine body that estimates how many bytes an account's timeline sync would send. It
 * opens a sync session for the account, reads message entries and call actions from that session's
 * stores, turns both into timeline sync items and adds up their sizes. f gets an instance from
 * create and runs m on it with kotlin.Unit, while j rebuilds the loader from its four captured
 * values and the given continuation. The result is a TimelineSyncVolume holding the byte estimate
 * and the message and call item counts.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.sync.AccountSyncSession;
import app.chat.ReactionStore;
import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.sync.AccountSyncStore;
import app.renbero.sync.RemoteClient;
import app.renbero.sync.AccountApi;
import app.renbero.sync.TimelineSync;
import app.renbero.sync.TimelineSyncItem;
import app.renbero.sync.TimelineSyncVolume;
import app.renbero.calls.CallHistoryStore;
import app.renbero.files.FileAssembler;

import java.util.List;

import P5.E7_2;

/**
 * Computes the estimated timeline sync volume of an account.
 */
public final class AccountStatsLoader extends z6.i implements H6.e_2 {
    public final String accountId;
    public final Context context;
    public final RenbeRoApp app;
    public final AccountApi client;

    /**
     * The 2 passed to the superclass matches the two arguments f receives; the four captured
     * values are all j needs to rebuild the loader.
     */
    public AccountStatsLoader(Context context, RenbeRoApp app, String accountId, AccountApi client, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.accountId = accountId;
        this.context = context;
        this.app = app;
        this.client = client;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        // The scope is handed to create, and j ignores it, so the new instance differs from this
        // one only in its continuation.
        return ((AccountStatsLoader) create(scope, (kotlin.coroutines.Continuation) continuation)).m(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation j(Object value, kotlin.coroutines.Continuation continuation) {
        return new AccountStatsLoader(this.context, this.app, this.accountId, this.client, continuation);
    }

    @Override
    public final Object m(Object target) {
        Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        E7_2.b(target);
        // The built sync's own message journal and action store, as the timeline sync reads them.
        AccountSyncSession session = new AccountSyncSession(this.context, this.app.getIdentity(), this.client, this.app.getConversationStore(), this.accountId, true);

        FileAssembler messages = session.relayClient;
        CallHistoryStore calls = session.eventStore;
        Context appCtx = this.context.getApplicationContext();
        // These instances are created but not kept.
        new AccountSyncStore(3, appCtx, this.accountId);
        new AccountSyncStore(0, appCtx, this.accountId);
        new RemoteClient(this.client, this.accountId, 2);

        // One timestamp is taken before reading and given only to the message conversion; call
        // actions are converted without it.
        long sentAt = System.currentTimeMillis();
        List limitedMessages = messages.loadEntries();
        List limitedCalls = calls.loadActions();
        List<TimelineSyncItem> messageItems = TimelineSync.toTimelineItems(limitedMessages, sentAt);
        List<TimelineSyncItem> callItems = TimelineSync.toActionItems(limitedCalls);
        List<TimelineSyncItem> syncItems = t6.m_2.O(callItems, messageItems);
        long estimatedBytes = 0L;
        // Each item counts its payload plus a fixed 224-byte overhead.
        for (TimelineSyncItem syncItem : syncItems) {
            estimatedBytes += 224L + syncItem.payload.length;
        }
        // The two counts come from the separate message and call lists, not from the combined
        // syncItems list.
        return new TimelineSyncVolume(estimatedBytes, messageItems.size(), callItems.size());
    }
}
