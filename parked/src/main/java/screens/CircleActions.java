/*
 * Reacts to user actions on one circle, and variant picks the action: sending text, resending a
 * file, cancelling a file's active transfers, or resending a content item. Each case calls the
 * app's messenger or file-transfer service for the circle held here. It writes a localized status
 * line to statusMessage, then increments refreshCounter so that composables reading it run again.
 * Only the send case returns a meaningful value, a boolean saying whether the message went out;
 * the others return the unit value.
 */
package screens;

import support.Overflow;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleMessageSendResult;
import app.renbero.shared.circle.CircleContentKind;
import app.renbero.shared.file.TransferLifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public final class CircleActions implements functions.Block1 {
    public final int variant;
    public final RenbeRoApp app;
    public final circles.CircleInfo circle;
    public final Context context;
    public final runtime.ValueState statusMessage;
    public final runtime.IntState refreshCounter;

    public CircleActions(RenbeRoApp app, circles.CircleInfo circle, Context context, runtime.ValueState statusMessage,
            runtime.IntState refreshCounter, int variant) {
        this.variant = variant;
        this.app = app;
        this.circle = circle;
        this.context = context;
        this.statusMessage = statusMessage;
        this.refreshCounter = refreshCounter;
    }

    @Override
    public final Object apply(Object o) {
        lang.UnitValue unit = lang.UnitValue.INSTANCE;
        runtime.IntState refreshCounter = this.refreshCounter;
        runtime.ValueState statusMessage = this.statusMessage;
        Context context = this.context;
        circles.CircleInfo circle = this.circle;
        RenbeRoApp app = this.app;
        switch (this.variant) {
            case 0:
                {
                    String value = (String) o;
                    intrinsics.Checks.checkParameter(value, "value");
                    app.circle.envelope.CircleMessenger messenger = app.circleMessenger();
                    ids.CircleId circleId = circle.id;
                    byte[] defaultBytes = app.circle.envelope.CircleMessenger.DEFAULT_BYTES;
                    long currentTimeMillis = System.currentTimeMillis();
                    intrinsics.Checks.checkParameter(circleId, "circleId");
                    // Surrounding whitespace is dropped before validation, so input of only spaces
                    // counts as empty and becomes INVALID_TEXT without reaching the messenger.
                    String trimmed = strings.Trimming.trim(value).toString();
                    CircleMessageSendResult result;
                    if (trimmed.length() == 0) {
                        result = CircleMessageSendResult.INVALID_TEXT;
                    } else {
                        byte[] bytes = strings.Encoding.utf8Bytes(trimmed);
                        // The limit is on UTF-8 bytes, not characters. For example, 2000 two-byte
                        // characters are 4000 bytes and pass, while 1400 three-byte characters are
                        // 4200 bytes and are rejected.
                        if (bytes.length > 4096) {
                            result = CircleMessageSendResult.INVALID_TEXT;
                        } else {
                            result = messenger.send(circleId, CircleContentKind.TEXT, bytes, currentTimeMillis);
                        }
                    }
                    // Each of the six result ordinals maps to its own string resource. An ordinal
                    // outside 0 to 5 throws NoBranchError instead of leaving the status unset.
                    int ordinal = result.ordinal();
                    int messageId;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        if (ordinal != 5) {
                                            throw new errors.NoBranchError(0);
                                        }
                                        messageId = 2131821419;
                                    } else {
                                        messageId = 2131820937;
                                    }
                                } else {
                                    messageId = 2131820972;
                                }
                            } else {
                                messageId = 2131820936;
                            }
                        } else {
                            messageId = 2131820938;
                        }
                    } else {
                        messageId = 2131820942;
                    }
                    // The status is written and the counter bumped for every result, including the
                    // rejected ones.
                    statusMessage.setValue(context.getString(messageId));
                    ScreenHelpers.setCounter(refreshCounter, refreshCounter.intValue() + 1);
                    // True only for SENT and DELIVERY_PARTIAL, so the caller learns whether the
                    // message went out fully or in part.
                    return result == CircleMessageSendResult.SENT
                            || result == CircleMessageSendResult.DELIVERY_PARTIAL;
                }
            case 1:
                {
                    String logicalFileId = (String) o;
                    intrinsics.Checks.checkParameter(logicalFileId, "logicalFileId");
                    circles.FileResendCounts counts = app.fileTransfers().resendFile(circle.id, logicalFileId);
                    int resent = counts.resent;
                    int total = counts.total;
                    // The full-success string is chosen only when something was due and all of it
                    // was resent. With total 0 the other string is shown with 0 and 0; with 2 of 3
                    // resent it gets 2 and 3.
                    statusMessage.setValue(context.getString(total > 0 && resent == total ? 2131820905 : 2131820904,
                            Integer.valueOf(resent), Integer.valueOf(total)));
                    ScreenHelpers.setCounter(refreshCounter, refreshCounter.intValue() + 1);
                    return unit;
                }
            case 2:
                {
                    String logicalFileId = (String) o;
                    intrinsics.Checks.checkParameter(logicalFileId, "logicalFileId");
                    files.FileTransfers fileTransfers = app.fileTransfers();
                    ids.CircleId circleId = circle.id;
                    intrinsics.Checks.checkParameter(circleId, "circleId");
                    // Records are matched on this string built from the circle id bytes, not on
                    // the CircleId object itself.
                    String circleKey = collections.ArrayJoins.join(circleId.bytes(), new ItemTransform(29));
                    transfer.TransferStore store = (transfer.TransferStore) fileTransfers.store;
                    flow.ReadOnlyFlow records = store.transfers;
                    // This is a snapshot of the store's records, taken before anything is
                    // cancelled.
                    Iterable value = (Iterable) ((flow.ValueFlow) records.source).getValue();
                    // Active transfers of this file in this circle are cancelled, then counted back.
                    ArrayList list = new ArrayList<>();
                    for (Object item : value) {
                        transfer.TransferRecord entry = (transfer.TransferRecord) item;
                        if (intrinsics.Checks.areEqual(entry.circleKey, circleKey)
                                && intrinsics.Checks.areEqual(entry.logicalFileId, logicalFileId)
                                && !entry.isFinished()
                                && !collections.SetBuilders.setOf(new TransferLifecycle[]{TransferLifecycle.CANCELLED,
                                TransferLifecycle.EXPIRED}).contains(entry.lifecycle)) {
                            list.add(item);
                        }
                    }
                    int cancelRequests;
                    if (list.isEmpty()) {
                        cancelRequests = 0;
                    } else {
                        int size = list.size();
                        cancelRequests = 0;
                        int index = 0;
                        while (index < size) {
                            Object item = list.get(index);
                            index++;
                            // Only cancel calls that return true are counted. The ++ check throws
                            // on int overflow rather than wrapping to a negative count.
                            if (store.cancel(((transfer.TransferRecord) item).id) && ++cancelRequests < 0) {
                                Overflow.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    // Ids are gathered from every matched record, whether or not its cancel call
                    // returned true.
                    ArrayList recordIds = new ArrayList<>(collections.Sizes.sizeOrDefault(list, 10));
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object item = list.get(index);
                        index++;
                        recordIds.add(((transfer.TransferRecord) item).id);
                    }
                    Set idSet = collections.Conversions.toSet(recordIds);
                    // The flow is read again after the cancel calls. The count below therefore
                    // uses the lifecycle each record has in this later read, not in the snapshot
                    // filtered above.
                    Iterable current = (Iterable) ((flow.ValueFlow) records.source).getValue();
                    int cancelledCount;
                    // An empty collection gives zero without iterating.
                    if (current instanceof Collection && ((Collection) current).isEmpty()) {
                        cancelledCount = 0;
                    } else {
                        cancelledCount = 0;
                        for (transfer.TransferRecord entry : (Iterable<transfer.TransferRecord>) current) {
                            if (idSet.contains(entry.id)) {
                                TransferLifecycle lifecycle = TransferLifecycle.CANCELLED;
                                if (entry.lifecycle == lifecycle && ++cancelledCount < 0) {
                                    Overflow.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                    }
                    // Two numbers are reported, records now CANCELLED and cancel calls that
                    // returned true. For example, three matched records, two accepted cancels and
                    // two records reading CANCELLED give 2 and 2.
                    statusMessage.setValue(context.getString(2131820893, Integer.valueOf(cancelledCount),
                            Integer.valueOf(cancelRequests)));
                    ScreenHelpers.setCounter(refreshCounter, refreshCounter.intValue() + 1);
                    return unit;
                }
            default:
                {
                    String contentId = (String) o;
                    intrinsics.Checks.checkParameter(contentId, "contentId");
                    circles.ResendCounts counts = app.circleMessenger().resendContent(circle.id, contentId);
                    int resent = counts.resent;
                    int total = counts.total;
                    // Same choice as for files: the full-success text appears only when total is
                    // above zero and resent equals total.
                    statusMessage.setValue(context.getString(total > 0 && resent == total ? 2131820941 : 2131820940,
                            Integer.valueOf(resent), Integer.valueOf(total)));
                    ScreenHelpers.setCounter(refreshCounter, refreshCounter.intValue() + 1);
                    return unit;
                }
        }
    }
}
