/*
 * Keeps the state of one suspended CircleFileManager.syncFiles call between resumptions. The
 * fields hold that call's loop position, counts, current item and upload state, so they survive a
 * suspension.
 */
package app.circle.envelope;

import app.renbero.transfer.IncomingForwardIdentity;
import app.circle.CircleId2;
import coroutines.SuspendContinuation;
import files.CircleFileManager;
import upload.UploadState;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

// Suspend state for CircleFileManager.syncFiles.
public final class CircleFileSyncContinuation extends SuspendContinuation {
  public Object result;
  /**
   * Set by syncFiles to record where to continue; invokeSuspend sets its sign bit before
   * re-entering.
   */
  public int label;
  public CircleId2 circleId;
  public IncomingForwardIdentity peerInfo;
  public String currentName;
  public List remainingItems;
  public int sentCount;
  public List pendingFiles;
  public int failedCount;
  public int totalCount;
  public UploadState uploadState;
  public Iterator itemIterator;
  public AutoCloseable closeable;
  public String logicalFileId;
  public String senderPeer;
  public String contentId;
  public int attempts;
  public final CircleFileManager suspendFunction;

  public CircleFileSyncContinuation(CircleFileManager suspendFunction, SuspendContinuation completion) {
    super(completion);
    this.suspendFunction = suspendFunction;
  }

  @Override
  public final Object invokeSuspend(Object result) throws IOException {
    this.result = result;
    // After storing the resumed value and flagging label, syncFiles is re-entered with null
    // arguments and only this object. The saved fields therefore have to carry everything the call
    // needs.
    this.label |= Integer.MIN_VALUE;
    return this.suspendFunction.syncFiles(null, null, this);
  }
}
