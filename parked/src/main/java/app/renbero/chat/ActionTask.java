/*
 * Holds one of four screen actions, picked by kind, which each constructor fixes. Kind 0 runs a
 * panic wipe and refreshes UI state. Kind 1 normalises a typed name and launches a RootCheckTask.
 * Kind 2 launches a SettingsUploadTask through AccountScreenKt.launchOnce, and kind 3 launches
 * ShareExportedFile. The nine fields are shared slots whose contents depend on kind, so a field's
 * name does not say what it holds; each constructor's assignments are the map. Every branch of
 * invoke returns Unit.INSTANCE.
 */
package app.renbero.chat;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.mesh.MeshNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.renbero.internal.MeshServiceController;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountStatus;

import tasks.SettingsUploadTask;

import app.renbero.transfer.IncomingTransferSummary;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.RootCheckTask;
import app.renbero.ui.ShareExportedFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActionTask implements Function0 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 have their own cases, and 3 is handled by the
     * default branch.
     */
    public final int kind;
    public final Object scope;
    public final E0.Z_2 deviceState;
    public final Object app;
    public final Object busyState;
    public final Object context;
    public final E0.Z_2 nicknameState;
    public final Object callback;
    public final E0.Z_2 pendingState;

    /**
     * Kind 3: scope holds the coroutine scope for the launch, busyState holds the transfer summary
     * rather than a flag, and callback holds the dialog host state.
     */
    public ActionTask(E0.Z_2 deviceState, E0.Z_2 nicknameState, E0.Z_2 pendingState, T6.y_2 coroutineScope, Context context, RenbeRoApp renbeRoApp, d.i dialogHostState, IncomingTransferSummary incomingTransferSummary) {
        this.kind = 3;
        this.scope = coroutineScope;
        this.deviceState = deviceState;
        this.app = renbeRoApp;
        this.busyState = incomingTransferSummary;
        this.context = context;
        this.nicknameState = nicknameState;
        this.callback = dialogHostState;
        this.pendingState = pendingState;
    }

    /**
     * Kind 2: context holds the AccountApi, app the name string and callback the done holder;
     * nicknameState must hold an AndroidAccountStatus.
     */
    public ActionTask(E0.Z_2 deviceState, E0.Z_2 nicknameState, AccountApi accountApi, String name, T6.y_2 coroutineScope, E0.Z_2 pendingState, E0.Z_2 busyState, E0.Z_2 doneState) {
        this.kind = 2;
        this.deviceState = deviceState;
        this.nicknameState = nicknameState;
        this.context = accountApi;
        this.app = name;
        this.scope = coroutineScope;
        this.pendingState = pendingState;
        this.busyState = busyState;
        this.callback = doneState;
    }

    /**
     * Kind 1: context holds the coroutine scope, app the AccountApi and scope the result holder,
     * and invoke casts each slot back; deviceState must hold an AndroidAccountStatus and
     * nicknameState the typed String.
     */
    public ActionTask(T6.y_2 coroutineScope, E0.Z_2 deviceState, E0.Z_2 nicknameState, E0.Z_2 pendingState, AccountApi accountApi, E0.Z_2 busyState, E0.Z_2 resultState, E0.Z_2 doneState) {
        this.kind = 1;
        this.context = coroutineScope;
        this.deviceState = deviceState;
        this.nicknameState = nicknameState;
        this.pendingState = pendingState;
        this.app = accountApi;
        this.busyState = busyState;
        this.scope = resultState;
        this.callback = doneState;
    }

    /**
     * Kind 0: scope holds the message list and callback an E0.f0_2 holder, the only slot of that
     * type across the constructors.
     */
    public ActionTask(Context context, RenbeRoApp renbeRoApp, O0.s_2 itemList, E0.Z_2 deviceState, E0.Z_2 nicknameState, E0.Z_2 pendingState, E0.Z_2 busyState, E0.f0_2 counterState) {
        this.kind = 0;
        this.context = context;
        this.app = renbeRoApp;
        this.scope = itemList;
        this.deviceState = deviceState;
        this.nicknameState = nicknameState;
        this.pendingState = pendingState;
        this.busyState = busyState;
        this.callback = counterState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                int serviceState = MeshForegroundService.runState;
                // The mesh service is stopped first, so the wipe and the state refresh below run
                // after it.
                MeshServiceController.stopMeshService((Context) this.context);
                RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                // panicWipe runs while holding the RenbeRoApp instance's monitor, so it is
                // serialised with other code that synchronizes on that same object.
                synchronized (renbeRoApp) {
                    renbeRoApp.panicWipe(null);
                }
                // Node and nickname are read again after the wipe, so deviceState and
                // nicknameState get the replacement identity, and pendingState is cleared.
                MeshNode meshNode = renbeRoApp.getMeshNode();
                E0.Z_2 device = this.deviceState;
                device.setValue(meshNode);
                String nickname = renbeRoApp.getIdentity().nickname();
                this.nicknameState.setValue(nickname);
                this.pendingState.setValue(null);
                O0.s_2 itemList = (O0.s_2) this.scope;
                // After clear, one entry is inserted at index 0, built from the node just stored
                // in deviceState, so the fingerprint shown is the post-wipe one.
                itemList.clear();
                itemList.add(0, "PANIC WIPE done \u2014 new fp " + ((MeshNode) device.getValue()).identity.shortFingerprint());
                ((E0.Z_2) this.busyState).setValue(Boolean.FALSE);
                ((E0.f0_2) this.callback).h(0);
                return Unit.INSTANCE;
            }
            case 1: {
                // A missing accountId makes the whole branch do nothing.
                String accountId = ((AndroidAccountStatus) this.deviceState.getValue()).accountId;
                if (accountId != null) {
                    // Collapse runs of whitespace into single spaces.
                    String input = Q6.l_2.b0((String) this.nicknameState.getValue()).toString();
                    // Splits on each whitespace run: for "a  b\tc" the matcher finds two runs and
                    // parts becomes [a, b, c], later passed to t6.m_2.H with a single-space
                    // separator.
                    Pattern compile = Pattern.compile("\\s+");
                    Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                    Intrinsics.checkNotNullParameter(input, "input");
                    Q6.l_2.R(0);
                    Matcher matcher = compile.matcher(input);
                    List parts;
                    // With no match the loop is skipped and parts is built from the whole input
                    // through P5.V7_2.g.
                    if (!matcher.find()) {
                        parts = P5.V7_2.g(input.toString());
                    } else {
                        ArrayList found = new ArrayList<>(10);
                        int start = 0;
                        do {
                            // Adds the text before the current match, then moves start past it;
                            // input that begins with whitespace yields an empty first part.
                            found.add(input.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        // The tail after the last match is added, so k matches give k + 1 parts.
                        found.add(input.subSequence(start, input.length()).toString());
                        parts = found;
                    }
                    String text = t6.m_2.H(parts, " ", null, null, null, 62);
                    if (text.length() != 0) {
                        E0.Z_2 pending = this.pendingState;
                        // Launches only when isReadEnabled(pending) is false; pending is set to
                        // TRUE before the task is built, and the same holder is handed to it.
                        if (!AccountScreenKt.isReadEnabled(pending)) {
                            pending.setValue(Boolean.TRUE);
                            E0.Z_2 resultState = (E0.Z_2) this.scope;
                            E0.Z_2 doneState = (E0.Z_2) this.callback;
                            AccountApi accountApi = (AccountApi) this.app;
                            E0.Z_2 busy = (E0.Z_2) this.busyState;
                            RootCheckTask task = new RootCheckTask(accountApi, accountId, text, busy, resultState, doneState, pending, null);
                            T6.A_2.t((T6.y_2) this.context, null, task, 3);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // deviceState is cleared before the account check, so it is reset even when
                // accountId is null.
                this.deviceState.setValue(null);
                String accountId = ((AndroidAccountStatus) this.nicknameState.getValue()).accountId;
                if (accountId != null) {
                    AccountApi accountApi = (AccountApi) this.context;
                    String name = (String) this.app;
                    SettingsUploadTask task = new SettingsUploadTask(accountApi, accountId, name, null, 1);
                    E0.Z_2 busy = (E0.Z_2) this.busyState;
                    E0.Z_2 doneState = (E0.Z_2) this.callback;
                    // launchOnce receives the scope, the pending, busy and done holders, the
                    // upload task and a fixed message string.
                    AccountScreenKt.launchOnce((T6.y_2) this.scope, this.pendingState, busy, doneState, task, "Имя устройства обновлено.");
                }
                return Unit.INSTANCE;
            }
            default: {
                // deviceState is cleared first; ShareExportedFile is then launched on the scope
                // slot with the nickname and pending holders.
                this.deviceState.setValue(null);
                RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                IncomingTransferSummary summary = (IncomingTransferSummary) this.busyState;
                Context context = (Context) this.context;
                E0.Z_2 nickname = this.nicknameState;
                d.i dialogHostState = (d.i) this.callback;
                E0.Z_2 pending = this.pendingState;
                ShareExportedFile shareExportedFile = new ShareExportedFile(renbeRoApp, summary, context, nickname, dialogHostState, pending, null);
                T6.A_2.t((T6.y_2) this.scope, null, shareExportedFile, 3);
                return Unit.INSTANCE;
            }
        }
    }
}
