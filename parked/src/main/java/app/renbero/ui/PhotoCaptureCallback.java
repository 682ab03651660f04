/*
 * Acts as a one-argument callback with two behaviours, chosen by which constructor is used. Kind 0
 * handles a photo-capture result: it takes the pending file out of $state. On success it wraps the
 * file in a content URI as a single pending attachment and resets several UI states; on failure it
 * deletes the file and sets an error message. Kind 1 receives a card and launches a
 * TranscribeExistingMediaJob in the stored coroutine scope. The field names fit kind 0; kind 1
 * reuses the same Object fields for other values, so each branch casts them differently.
 */
package app.renbero.ui;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import coroutines.CoroutineLauncher;
import app.renbero.internal.ListUtils;
import model.ChatSession;
import model.ItemList;
import app.renbero.speech.LocalSpeechEngine;
import app.renbero.transfer.FileTransferService;
import app.renbero.trust.MutableState;
import app.renbero.ui.screens.PeerScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.List;

public final class PhotoCaptureCallback implements Function1 {
    /**
     * Fixed by the constructor: 0 from the eight-argument state constructor, 1 from the
     * coroutine-scope constructor.
     */
    public final int kind;
    public final Context $context;
    public final Object $errorState;
    public final Object $hintState;
    public final Object $nickname;
    public final Object $speechProvider;
    public final Object $state;
    public final Object $suggestionDismissedState;
    public final Object $textState;

    /**
     * Kind 0 constructor; each argument after the context is a MutableState, stored in the order:
     * pending file, error message, then the five states updated on success.
     */
    public PhotoCaptureCallback(Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7) {
        this.kind = 0;
        this.$context = context;
        this.$state = mutableState;
        this.$errorState = mutableState2;
        this.$speechProvider = mutableState3;
        this.$textState = mutableState4;
        this.$hintState = mutableState5;
        this.$nickname = mutableState6;
        this.$suggestionDismissedState = mutableState7;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument must be a non-null Boolean, because it is unboxed directly.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableState mutableState = (MutableState) this.$state;
                File file = (File) mutableState.getValue();
                // The file is cleared from state before branching, so the same capture is not
                // handled twice, whatever its outcome.
                mutableState.setValue(null);
                Context context = this.$context;
                if (booleanValue && file != null) {
                    // The authority is the package name plus ".fileprovider", e.g. "app.renbero"
                    // gives "app.renbero.fileprovider", and it must match the provider declared
                    // for this package.
                    String str = context.getPackageName() + ".fileprovider";
                    Uri uriForFile = FileProvider.getUriForFile(context, str, file);
                    Intrinsics.checkNotNull(uriForFile);
                    // The list holds exactly one attachment and replaces whatever list
                    // $speechProvider held before.
                    List listOf = ListUtils.listOf(new PendingChatAttachment(uriForFile, file));
                    ((MutableState) this.$speechProvider).setValue(listOf);
                    ((MutableState) this.$textState).setValue("");
                    MutableState mutableState2 = (MutableState) this.$hintState;
                    Boolean bool = Boolean.FALSE;
                    mutableState2.setValue(bool);
                    ((MutableState) this.$nickname).setValue(bool);
                    PeerScreenKt.setMediaSectionShown((MutableState) this.$suggestionDismissedState, true);
                } else {
                    // This branch runs on failure and also on success with no pending file, so a
                    // successful result with a null file still reports the error.
                    if (file != null) {
                        file.delete();
                    }
                    ((MutableState) this.$errorState).setValue(context.getString(2131821180));
                }
                return Unit.INSTANCE;
            default:
                // Kind 1: the argument must be a non-null KeyedTimestamped, which is checked
                // before the job is built.
                KeyedTimestamped card = (KeyedTimestamped) obj;
                Intrinsics.checkNotNullParameter(card, "card");
                TranscribeExistingMediaJob transcribeExistingMediaJob = new TranscribeExistingMediaJob((ChatSession) this.$errorState, card, this.$context, (LocalSpeechEngine) this.$speechProvider, (String) this.$textState, (FileTransferService) this.$hintState, (ItemList) this.$nickname, this.$suggestionDismissedState, null);
                // Launches the job in the scope stored in $state and returns without waiting for
                // the transcription; the null and 3 are passed through unchanged.
                CoroutineLauncher.launch((CoroutineScope) this.$state, null, transcribeExistingMediaJob, 3);
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind 1 constructor. $state holds the scope, $errorState the chat session, $textState a
     * String, and $suggestionDismissedState an untyped value passed on to the job.
     */
    public PhotoCaptureCallback(CoroutineScope coroutineScope, ChatSession chatSession, Context context, LocalSpeechEngine localSpeechEngine, String str, FileTransferService fileTransferService, ItemList itemList, Object obj) {
        this.kind = 1;
        this.$state = coroutineScope;
        this.$errorState = chatSession;
        this.$context = context;
        this.$speechProvider = localSpeechEngine;
        this.$textState = str;
        this.$hintState = fileTransferService;
        this.$nickname = itemList;
        this.$suggestionDismissedState = obj;
    }
}
