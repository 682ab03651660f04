/*
 * Runs one maintenance pass over stored transfers. It gathers the encoded file ids of both
 * transfer lists and, holding the vault's lock, deletes vault directories whose names look like
 * file ids but match none, keeping the cached total size in step. It then expires overdue records
 * in the first list and reconciles each record of the second list with the chunks actually on
 * disk, re-verifying complete files. Finally it publishes mesh and transfer state. One timestamp
 * taken at the start is used for every expiry check and state update.
 */
package app.renbero.transfer;

import app.renbero.internal.Encoding;
import app.renbero.internal.ResultUtils;

import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;

import files.FileUtil;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import builders.CapabilitySet;

import collections.SetFactory;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public final class TransferSweepJob extends SuspendLambda implements Function2 {

    public final FileTransferService manager;

    public TransferSweepJob(FileTransferService fileTransferService, Continuation continuation) {
        super(2, continuation);
        this.manager = fileTransferService;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body on a fresh instance, discards its result and returns Unit.
        TransferSweepJob transferSweepJob = (TransferSweepJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        transferSweepJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TransferSweepJob(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        FileTransferService fileTransferService = this.manager;
        Set set = FileTransferService.TERMINAL_STATES;
        fileTransferService.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        CapabilitySet knownFileIds = new CapabilitySet();
        // Ids from both lists count as known, so a directory survives if either list still refers
        // to it.
        for (StoredOutgoingTransfer storedOutgoingTransfer : fileTransferService.transferStore.listIncomingTransfers()) {
            knownFileIds.add(Encoding.encode(storedOutgoingTransfer.offer.fileId));
        }
        for (StoredIncomingTransfer storedIncomingTransfer : fileTransferService.transferStore.listOutgoingTransfers()) {
            knownFileIds.add(Encoding.encode(storedIncomingTransfer.offer.fileId));
        }
        CapabilitySet validFileIds = SetFactory.copyOf(knownFileIds);
        FileVault fileVault = fileTransferService.fileVault;
        // The scan, the deletes and the cachedSize updates happen under the vault's monitor, so
        // they form one step for any code that also locks the vault.
        synchronized (fileVault) {
            Intrinsics.checkNotNullParameter(validFileIds, "validFileIds");
            File[] files = fileVault.root.listFiles();
            // listFiles returns null when the root is missing or unreadable; the empty array then
            // makes the sweep delete nothing.
            if (files == null) {
                files = new File[0];
            }
            ArrayList<File> staleDirs = new ArrayList<>();
            for (File file : files) {
                // Only directories named like a file id are candidates, so other entries in the
                // root are left alone.
                if (file.isDirectory() && FileVault.FILE_ID_PATTERN.matches(file.getName()) && !validFileIds.contains(file.getName())) {
                    staleDirs.add(file);
                }
            }
            for (File dir : staleDirs) {
                Intrinsics.checkNotNull(dir);
                // The size is measured before deletion, because it can no longer be measured once
                // the directory is gone.
                long dirSize = FileVault.directorySize(dir);
                Long remaining = null;
                if (FileUtil.delete(dir)) {
                    fileVault.fileNameSets.remove(dir.getName());
                    Number cachedSize = fileVault.cachedSize;
                    // The cached total is reduced by the deleted size and clamped at zero: 1000
                    // minus 300 gives 700, and 1000 minus 1200 gives 0. A null cache stays null.
                    if (cachedSize != null) {
                        long reduced = cachedSize.longValue() - dirSize;
                        if (reduced < 0) {
                            reduced = 0;
                        }
                        remaining = Long.valueOf(reduced);
                    }
                    fileVault.cachedSize = remaining;
                } else {
                    // After a failed delete the remaining size is unknown, so the cache is cleared
                    // to null.
                    fileVault.cachedSize = null;
                }
            }
        }
        for (StoredOutgoingTransfer storedOutgoingTransfer : fileTransferService.transferStore.listIncomingTransfers()) {
            String fileId = Encoding.encode(storedOutgoingTransfer.offer.fileId);
            // Records whose expiry is at or before now and whose lifecycle is not in
            // TERMINAL_STATES are moved to EXPIRED.
            if (storedOutgoingTransfer.offer.expiresAtMs <= currentTimeMillis && !FileTransferService.TERMINAL_STATES.contains(storedOutgoingTransfer.state.lifecycle)) {
                // If the store rejects the EXPIRED update, FAILED with an EXPIRED reason is
                // written instead.
                if (!fileTransferService.transferStore.updateIncomingState(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED, currentTimeMillis)) {
                    fileTransferService.transferStore.updateIncomingState(fileId, TransferLifecycle.FAILED, TransferFailure.EXPIRED, currentTimeMillis);
                }
            }
        }
        for (StoredIncomingTransfer storedIncomingTransfer : fileTransferService.transferStore.listOutgoingTransfers()) {
            String fileId = Encoding.encode(storedIncomingTransfer.offer.fileId);
            // Cancelled and expired records are left untouched.
            if (!SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.CANCELLED, TransferLifecycle.EXPIRED}).contains(storedIncomingTransfer.state.lifecycle)) {
                // Complete means the vault holds exactly chunkCount chunks and a content key is
                // stored.
                boolean complete = fileTransferService.fileVault.listChunks(storedIncomingTransfer.offer.fileId).size() == storedIncomingTransfer.offer.chunkCount && storedIncomingTransfer.contentKey != null;
                TransferLifecycle lifecycle = storedIncomingTransfer.state.lifecycle;
                TransferLifecycle completed = TransferLifecycle.COMPLETED;
                // A record marked COMPLETED whose chunks or key are missing is failed as an I/O
                // failure.
                if (lifecycle == completed && !complete) {
                    fileTransferService.transferStore.updateOutgoingState(fileId, TransferLifecycle.FAILED, TransferFailure.IO_FAILURE, currentTimeMillis);
                } else if (!complete) {
                    // An incomplete record past its expiry is expired, falling back to FAILED if
                    // the store rejects EXPIRED. An unexpired one that has a key and was
                    // TRANSFERRING goes back to WAITING_ROUTE, and one left in VERIFYING is failed
                    // for authentication. Every other state is kept.
                    if (storedIncomingTransfer.offer.expiresAtMs <= currentTimeMillis) {
                        if (!fileTransferService.transferStore.updateOutgoingState(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED, currentTimeMillis)) {
                            fileTransferService.transferStore.updateOutgoingState(fileId, TransferLifecycle.FAILED, TransferFailure.EXPIRED, currentTimeMillis);
                        }
                    } else if (storedIncomingTransfer.contentKey != null && lifecycle == TransferLifecycle.TRANSFERRING) {
                        fileTransferService.transferStore.updateOutgoingState(fileId, TransferLifecycle.WAITING_ROUTE, TransferFailure.ROUTE_UNAVAILABLE, currentTimeMillis);
                    } else if (lifecycle == TransferLifecycle.VERIFYING) {
                        fileTransferService.transferStore.updateOutgoingState(fileId, TransferLifecycle.FAILED, TransferFailure.AUTHENTICATION_FAILED, currentTimeMillis);
                    }
                } else {
                    // Walk the stored state through its intermediate steps, at most four times.
                    for (int attempt = 0; attempt < 4; attempt++) {
                        StoredIncomingTransfer current = fileTransferService.transferStore.getOutgoingTransfer(fileId);
                        if (current == null) {
                            break;
                        }
                        TransferLifecycle next = TransferLifecycle.VERIFYING;
                        TransferLifecycle currentLifecycle = current.state.lifecycle;
                        // The walk stops once the stored state is VERIFYING or COMPLETED, when the
                        // record disappears, when an update is refused, or after four steps.
                        if (currentLifecycle == next || currentLifecycle == completed) {
                            break;
                        }
                        int ordinal = currentLifecycle.ordinal();
                        // Ordinals 1, 2 and 5 step to TRANSFERRING, and ordinal 8 steps to
                        // WAITING_ROUTE. Ordinal 3 keeps the default and steps straight to
                        // VERIFYING, while any other ordinal ends the walk.
                        if (ordinal == 1 || ordinal == 2 || ordinal == 5) {
                            next = TransferLifecycle.TRANSFERRING;
                        } else if (ordinal == 8) {
                            next = TransferLifecycle.WAITING_ROUTE;
                        } else if (ordinal != 3) {
                            break;
                        }
                        if (!TransferStore.updateOutgoingStateWithDefaults(fileTransferService.transferStore, fileId, next, null, 0L, 12)) {
                            break;
                        }
                    }
                    // The record is re-read so the digest check sees its state after the walk.
                    // Even a record already COMPLETED is re-verified here and may be set to
                    // FAILED.
                    StoredIncomingTransfer refreshed = fileTransferService.transferStore.getOutgoingTransfer(fileId);
                    if (refreshed != null) {
                        boolean verified = fileTransferService.verifyFileDigest(refreshed);
                        fileTransferService.transferStore.updateOutgoingState(fileId, verified ? TransferLifecycle.COMPLETED : TransferLifecycle.FAILED, verified ? TransferFailure.NONE : TransferFailure.AUTHENTICATION_FAILED, currentTimeMillis);
                    }
                }
            }
        }
        fileTransferService.getClass();
        // State is published once, after all store updates, so observers see the sweep's final
        // result.
        FileTransferService.emitMeshState(fileTransferService, true);
        FileTransferService.emitTransferStateNow(fileTransferService, true);
        return Unit.INSTANCE;
    }
}
