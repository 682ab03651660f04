/*
 * Handles the results of two pickers, chosen by $caseIndex. Case 0 takes a list of picked media
 * URIs and turns up to 30 of them into pending attachments. The other case exports a picked
 * contact as a vCard file, exposes it through a FileProvider URI and makes it the single pending
 * attachment. Both cases clear the text, set the flags and show the media section, but they use
 * the state slots in different roles, so the field names fit only some uses. Failures in the
 * contact case are caught and written to $statusState as a message.
 */
package app.renbero.ui;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.renbero.ui.screens.PeerScreenKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.renbero.trust.MutableState;

import kotlin.collections.CollectionsKt;
import app.renbero.internal.ResultUtils;

public final class AttachmentPickCallback implements kotlin.jvm.functions.Function1 {
    /**
     * 0 selects the media-list handler; any other value selects the contact handler.
     */
    public final int $caseIndex;
    public final Context $this_invoke;
    public final MutableState $pendingVCardFile$delegate;
    public final MutableState $circleCandidate;
    public final MutableState $remoteProfile;
    public final MutableState $remoteProfileAddress;
    public final MutableState $remotePrivateId;
    public final MutableState $statusState;

    public AttachmentPickCallback(Context context, MutableState pendingVCardFile, MutableState circleCandidate, MutableState remoteProfile, MutableState remoteProfileAddress, MutableState remotePrivateId, MutableState statusState, int caseIndex) {
        this.$caseIndex = caseIndex;
        this.$this_invoke = context;
        this.$pendingVCardFile$delegate = pendingVCardFile;
        this.$circleCandidate = circleCandidate;
        this.$remoteProfile = remoteProfile;
        this.$remoteProfileAddress = remoteProfileAddress;
        this.$remotePrivateId = remotePrivateId;
        this.$statusState = statusState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.$caseIndex) {
            case 0: {
                List list = (List) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "uris");
                // An empty selection changes no attachment state; only a message string is written
                // into the first state slot.
                if (list.isEmpty()) {
                    String string = this.$this_invoke.getString(2131821180);
                    this.$pendingVCardFile$delegate.setValue(string);
                } else {
                    // At most 30 picked items are attached.
                    Iterable listTake = collections.ListUtils.take(list, 30);
                    // The capacity is the taken size when it is a collection, and 10 otherwise.
                    // For example, 45 URIs become 30 attachments, each with no backing file.
                    int size = collections.CollectionUtils.collectionSizeOrDefault(listTake, 10);
                    ArrayList arrayList = new ArrayList<>(size);
                    for (Uri uri : (Iterable<Uri>) listTake) {
                        arrayList.add(new PendingChatAttachment(uri, null));
                    }
                    // The new list replaces any earlier attachments. The text is cleared, both
                    // flags are set to false, and the media section tracked by $statusState is
                    // shown.
                    this.$circleCandidate.setValue(arrayList);
                    this.$remoteProfile.setValue("");
                    Boolean bool = Boolean.FALSE;
                    this.$remoteProfileAddress.setValue(bool);
                    this.$remotePrivateId.setValue(bool);
                    PeerScreenKt.setMediaSectionShown(this.$statusState, true);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Context context = this.$this_invoke;
                MutableState attachmentsState = this.$pendingVCardFile$delegate;
                MutableState textState = this.$circleCandidate;
                MutableState flagState = this.$remoteProfile;
                MutableState secondFlagState = this.$remoteProfileAddress;
                MutableState mediaSectionState = this.$remotePrivateId;
                Uri uri = (Uri) obj;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                if (uri != null) {
                    Object result;
                    // Any Throwable from the export, the URI lookup or the state writes is caught
                    // as a failed result instead of propagating. State written before the failure
                    // stays written.
                    try {
                        File fileExportContactVcard = PeerScreenKt.exportContactVcard(context, uri);
                        // The authority is the package name plus ".fileprovider" and must match a
                        // FileProvider declared for this app; otherwise getUriForFile throws and
                        // the failure path below reports it.
                        Uri uriD = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileExportContactVcard);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(uriD);
                        // The attachment keeps the exported file next to its content URI and
                        // replaces the whole list with this one item. The first flag becomes true
                        // and the second false, whereas case 0 sets both to false.
                        attachmentsState.setValue(CollectionsKt.listOf(new PendingChatAttachment(uriD, fileExportContactVcard)));
                        textState.setValue("");
                        flagState.setValue(Boolean.TRUE);
                        secondFlagState.setValue(Boolean.FALSE);
                        PeerScreenKt.setMediaSectionShown(mediaSectionState, true);
                        result = unit;
                    } catch (Throwable th) {
                        result = ResultUtils.failure(th);
                    }
                    Throwable thExceptionOrNull = core.ResultUnwrapper.exceptionOrNull(result);
                    if (thExceptionOrNull != null) {
                        // When the exception has no message a fallback string is used instead, and
                        // the result is formatted into a further string resource that is shown
                        // through $statusState.
                        String message = thExceptionOrNull.getMessage();
                        if (message == null) {
                            message = context.getString(2131821181);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        }
                        String string = context.getString(2131821177, message);
                        this.$statusState.setValue(string);
                    }
                }
                return unit;
            }
        }
    }
}
