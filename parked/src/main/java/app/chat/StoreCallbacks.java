/*
 * Routes values collected from flows to one of six handlers, chosen by kind, each acting on the
 * target object given at construction. Kind 0 folds chat events into an outgoing message store,
 * and kinds 1 and 2 react to acknowledgements and ready sessions. Kind 3 sets a progress value,
 * kind 4 starts stylus handwriting, and any other kind bumps a browser link generation. Every
 * branch finishes its work directly and returns the unit value; the continuation is never used.
 */
package app.chat;

import animation.ProgressState;

import checks.NullChecks;

import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleMessenger;

import continuation.ResumeCallback;

import core.NoValue;

import app.renbero.delivery2.ChatEvent;
import app.renbero.delivery2.MessageAck;
import app.renbero.delivery2.SessionReady;

import flow.ValueCollector;

import app.pairing.ViewHost;

import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;

import app.renbero.transfer.FileTransferService;

import galrabex.EventReducer;

import android.os.Build;
import android.view.View;

import java.util.Map;
import java.util.Set;

public final class StoreCallbacks implements ValueCollector {
    public final int kind;
    public final Object target;

    public StoreCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, ResumeCallback continuation) {
        Object current;
        int kind = this.kind;
        NoValue unit = NoValue.INSTANCE;
        if (kind == 0) {
            ChatEvent chatEvent = (ChatEvent) obj;
            OutgoingMessageStore outgoingMessageStore = (OutgoingMessageStore) this.target;
            // Locking the store makes the read, reduce, save and publish one step, so two events
            // cannot both reduce from the same old map and drop each other's change.
            synchronized (outgoingMessageStore) {
                NullChecks.checkParameter(chatEvent, "event");
                current = outgoingMessageStore.state.getValue();
                Map updated = EventReducer.apply((Map) current, chatEvent, System.currentTimeMillis());
                // The new map is published only when it differs from the current one and
                // loadFromMap returns true; if saving fails, the old state stays visible.
                if (!updated.equals(current) && outgoingMessageStore.store.loadFromMap(updated)) {
                    outgoingMessageStore.state.update((Object) null, updated);
                }
            }
            return unit;
        } else if (kind == 1) {
            ChatEvent chatEvent = (ChatEvent) obj;
            if (chatEvent instanceof MessageAck) {
                MessageAck messageAck = (MessageAck) chatEvent;
                // Only acknowledgements with read false mark the message for retry in the
                // messenger's delivery tracker.
                if (!messageAck.read) {
                    CircleDeliveryTracker.markRetry(((CircleMessenger) this.target).deliveryTracker, messageAck.peerHex, messageAck.messageIdHex);
                }
            }
            return unit;
        } else if (kind == 2) {
            ChatEvent chatEvent = (ChatEvent) obj;
            if (chatEvent instanceof SessionReady) {
                Set tracked = FileTransferService.TRACKED;
                FileTransferService fileTransferService = (FileTransferService) this.target;
                fileTransferService.getClass();
                SessionReady sessionReady = (SessionReady) chatEvent;
                // Stalled files are resumed before chunks are sent to the peer, and the count
                // returned by acknowledgeCompleted is discarded.
                fileTransferService.resumeStalledFiles(sessionReady.peerHex);
                fileTransferService.sendChunksToPeer(sessionReady.peerHex);
                new Integer(fileTransferService.acknowledgeCompleted(sessionReady.peerHex));
            }
            return unit;
        } else if (kind == 3) {
            ((ProgressState) this.target).progress.set(((Number) obj).floatValue());
            return unit;
        } else if (kind == 4) {
            NoValue value = (NoValue) obj;
            ViewHost viewHost = (ViewHost) this.target;
            // startStylusHandwriting is called only on API level 34 or higher; on older devices
            // the emission does nothing.
            if (Build.VERSION.SDK_INT >= 34) {
                viewHost.inputMethodManager().startStylusHandwriting((View) viewHost.view);
            }
            return unit;
        } else {
            // The emitted link state itself is ignored; each emission only bumps the generation.
            BrowserLinkState browserLinkState = (BrowserLinkState) obj;
            ((BrowserLinkManager) this.target).bumpGeneration();
            return unit;
        }
    }
}
